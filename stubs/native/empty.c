/* Stand-in for STLport's stlport_shared and for fmodstudio: empty libraries, loaded before
   mylibrary as on a device. The host's C++ runtime does their work. */
