/* Stand-in for the FMOD Core API (no registry here serves it), with only the members that
   src/main/cpp/mylibrary.cpp calls. It reads 16-bit PCM WAV, plays to no device with time
   passing on the clock, writes the mixed samples in its non-realtime WAV output, and takes DSPs,
   their parameters and bypass states without changing the sound. It is not an audio engine. */
#ifndef FMOD_STAND_IN_HPP
#define FMOD_STAND_IN_HPP

typedef enum { FMOD_OK, FMOD_ERR_FILE_NOTFOUND, FMOD_ERR_FORMAT, FMOD_ERR_INVALID_PARAM } FMOD_RESULT;
typedef enum { FMOD_OUTPUTTYPE_NOSOUND, FMOD_OUTPUTTYPE_WAVWRITER_NRT } FMOD_OUTPUTTYPE;
typedef enum {
    FMOD_DSP_TYPE_PITCHSHIFT, FMOD_DSP_TYPE_HIGHPASS, FMOD_DSP_TYPE_LOWPASS, FMOD_DSP_TYPE_ECHO,
    FMOD_DSP_TYPE_FLANGE, FMOD_DSP_TYPE_DISTORTION, FMOD_DSP_TYPE_TREMOLO, FMOD_DSP_TYPE_NORMALIZE,
    FMOD_DSP_TYPE_SFXREVERB, FMOD_DSP_TYPE_CHORUS
} FMOD_DSP_TYPE;
typedef unsigned int FMOD_MODE;
typedef unsigned int FMOD_INITFLAGS;
typedef unsigned int FMOD_TIMEUNIT;

#define FMOD_LOOP_NORMAL 0x2
#define FMOD_INIT_NORMAL 0x0
#define FMOD_TIMEUNIT_MS 0x1

namespace FMOD {
class Sound;
class Channel;
class ChannelGroup;
class DSP;

class System {
public:
    FMOD_RESULT setOutput(FMOD_OUTPUTTYPE output);
    /* With the WAV writer, extradriverdata is the output file's path. */
    FMOD_RESULT init(int maxchannels, FMOD_INITFLAGS flags, void *extradriverdata);
    FMOD_RESULT createSound(const char *path, FMOD_MODE mode, void *exinfo, Sound **sound);
    FMOD_RESULT createDSPByType(FMOD_DSP_TYPE type, DSP **dsp);
    FMOD_RESULT playSound(Sound *sound, ChannelGroup *group, bool paused, Channel **channel);
    FMOD_RESULT update();
    FMOD_RESULT release();
};

FMOD_RESULT System_Create(System **system);

class Sound {
public:
    FMOD_RESULT getLength(unsigned int *length, FMOD_TIMEUNIT unit);
    FMOD_RESULT release();
};

class Channel {
public:
    FMOD_RESULT setFrequency(float frequency);
    FMOD_RESULT setPosition(unsigned int position, FMOD_TIMEUNIT unit);
    FMOD_RESULT getPosition(unsigned int *position, FMOD_TIMEUNIT unit);
    FMOD_RESULT isPlaying(bool *playing);
    FMOD_RESULT setPaused(bool paused);
    FMOD_RESULT stop();
    FMOD_RESULT addDSP(int index, DSP *dsp);
};

class DSP {
public:
    FMOD_RESULT setParameterFloat(int index, float value);
    FMOD_RESULT setBypass(bool bypass);
    FMOD_RESULT release();
};
}

#endif
