/* Stand-in for the FMOD Core API (see fmod.hpp): plays to no device, renders the plain mix to a
   WAV file without real time, and takes DSPs, their parameters and bypass states without changing
   the sound. */
#include "fmod.hpp"

#include <chrono>
#include <cstdint>
#include <cstdio>
#include <cstring>
#include <vector>

namespace {
const int MIX_RATE = 48000;
const int BLOCK_FRAMES = 512;

struct SoundData : FMOD::Sound {
    std::vector<int16_t> samples;
    int channels = 1;
    int rate = 44100;
    bool loop = false;
    size_t frames() const { return samples.size() / channels; }
};

struct ChannelData : FMOD::Channel {
    SoundData *sound = nullptr;
    double position = 0;
    float frequency = 0;
    bool paused = false;
    bool playing = true;

    /* Moves on by the given number of source frames, wrapping on a looping sound. */
    void advance(double frames) {
        position += frames;
        if (position >= sound->frames()) {
            if (sound->loop && sound->frames() > 0) {
                while (position >= sound->frames()) position -= sound->frames();
            } else {
                playing = false;
            }
        }
    }

    int sampleAt() const {
        size_t frame = (size_t) position;
        if (frame >= sound->frames()) return 0;
        int sum = 0;
        for (int c = 0; c < sound->channels; c++) sum += sound->samples[frame * sound->channels + c];
        return sum / sound->channels;
    }
};

struct SystemData : FMOD::System {
    FMOD_OUTPUTTYPE output = FMOD_OUTPUTTYPE_NOSOUND;
    FILE *file = nullptr;
    uint32_t writtenFrames = 0;
    std::chrono::steady_clock::time_point lastUpdate;
    std::vector<ChannelData *> channels;
};

void put32(unsigned char *p, uint32_t v) { for (int i = 0; i < 4; i++) p[i] = (unsigned char) (v >> (8 * i)); }
void put16(unsigned char *p, uint16_t v) { p[0] = (unsigned char) v; p[1] = (unsigned char) (v >> 8); }
uint32_t get32(const unsigned char *p) { return p[0] | p[1] << 8 | p[2] << 16 | (uint32_t) p[3] << 24; }
uint16_t get16(const unsigned char *p) { return (uint16_t) (p[0] | p[1] << 8); }

/* Mono 16-bit header for the given number of frames at MIX_RATE. */
void writeHeader(FILE *file, uint32_t frames) {
    unsigned char h[44];
    memcpy(h, "RIFF", 4); put32(h + 4, 36 + frames * 2); memcpy(h + 8, "WAVEfmt ", 8);
    put32(h + 16, 16); put16(h + 20, 1); put16(h + 22, 1); put32(h + 24, MIX_RATE);
    put32(h + 28, MIX_RATE * 2); put16(h + 32, 2); put16(h + 34, 16);
    memcpy(h + 36, "data", 4); put32(h + 40, frames * 2);
    fseek(file, 0, SEEK_SET);
    fwrite(h, 1, sizeof h, file);
    fseek(file, 0, SEEK_END);
}
}

namespace FMOD {
FMOD_RESULT System_Create(System **system) {
    *system = new SystemData();
    return FMOD_OK;
}

FMOD_RESULT System::setOutput(FMOD_OUTPUTTYPE output) {
    static_cast<SystemData *>(this)->output = output;
    return FMOD_OK;
}

FMOD_RESULT System::init(int, FMOD_INITFLAGS, void *extradriverdata) {
    auto *self = static_cast<SystemData *>(this);
    self->lastUpdate = std::chrono::steady_clock::now();
    if (self->output == FMOD_OUTPUTTYPE_WAVWRITER_NRT) {
        self->file = fopen(static_cast<const char *>(extradriverdata), "wb");
        if (!self->file) return FMOD_ERR_FILE_NOTFOUND;
        writeHeader(self->file, 0);
    }
    return FMOD_OK;
}

FMOD_RESULT System::createSound(const char *path, FMOD_MODE mode, void *, Sound **sound) {
    FILE *file = fopen(path, "rb");
    if (!file) return FMOD_ERR_FILE_NOTFOUND;
    std::vector<unsigned char> bytes;
    unsigned char buffer[65536];
    for (size_t n; (n = fread(buffer, 1, sizeof buffer, file)) > 0;) bytes.insert(bytes.end(), buffer, buffer + n);
    fclose(file);
    if (bytes.size() < 12 || memcmp(&bytes[0], "RIFF", 4) != 0 || memcmp(&bytes[8], "WAVE", 4) != 0) return FMOD_ERR_FORMAT;
    auto *data = new SoundData();
    data->loop = (mode & FMOD_LOOP_NORMAL) != 0;
    bool pcm16 = false;
    for (size_t at = 12; at + 8 <= bytes.size();) {
        uint32_t size = get32(&bytes[at + 4]);
        size_t body = at + 8, end = body + size < bytes.size() ? body + size : bytes.size();
        if (memcmp(&bytes[at], "fmt ", 4) == 0 && size >= 16) {
            pcm16 = get16(&bytes[body]) == 1 && get16(&bytes[body + 14]) == 16;
            data->channels = get16(&bytes[body + 2]) > 0 ? get16(&bytes[body + 2]) : 1;
            data->rate = (int) get32(&bytes[body + 4]);
        } else if (memcmp(&bytes[at], "data", 4) == 0) {
            for (size_t i = body; i + 1 < end; i += 2) data->samples.push_back((int16_t) get16(&bytes[i]));
        }
        at = body + size + (size & 1);
    }
    if (!pcm16 || data->rate <= 0) {
        delete data;
        return FMOD_ERR_FORMAT;
    }
    data->samples.resize(data->frames() * data->channels);
    *sound = data;
    return FMOD_OK;
}

FMOD_RESULT System::createDSPByType(FMOD_DSP_TYPE, DSP **dsp) {
    *dsp = new DSP();
    return FMOD_OK;
}

FMOD_RESULT System::playSound(Sound *sound, ChannelGroup *, bool paused, Channel **channel) {
    auto *data = new ChannelData();
    data->sound = static_cast<SoundData *>(sound);
    data->frequency = (float) data->sound->rate;
    data->paused = paused;
    static_cast<SystemData *>(this)->channels.push_back(data);
    *channel = data;
    return FMOD_OK;
}

/* In real time the channels move on by the clock; the WAV writer mixes one block instead. */
FMOD_RESULT System::update() {
    auto *self = static_cast<SystemData *>(this);
    auto now = std::chrono::steady_clock::now();
    double seconds = std::chrono::duration<double>(now - self->lastUpdate).count();
    self->lastUpdate = now;
    if (!self->file) {
        for (ChannelData *c : self->channels)
            if (c->playing && !c->paused) c->advance(seconds * c->frequency);
        return FMOD_OK;
    }
    int16_t block[BLOCK_FRAMES];
    for (int i = 0; i < BLOCK_FRAMES; i++) {
        int mix = 0;
        for (ChannelData *c : self->channels) {
            if (!c->playing || c->paused) continue;
            mix += c->sampleAt();
            c->advance((double) c->frequency / MIX_RATE);
        }
        block[i] = (int16_t) (mix > 32767 ? 32767 : mix < -32768 ? -32768 : mix);
    }
    fwrite(block, sizeof block[0], BLOCK_FRAMES, self->file);
    self->writtenFrames += BLOCK_FRAMES;
    return FMOD_OK;
}

FMOD_RESULT System::release() {
    auto *self = static_cast<SystemData *>(this);
    if (self->file) {
        writeHeader(self->file, self->writtenFrames);
        fclose(self->file);
    }
    for (ChannelData *c : self->channels) delete c;
    delete self;
    return FMOD_OK;
}

FMOD_RESULT Sound::getLength(unsigned int *length, FMOD_TIMEUNIT) {
    auto *self = static_cast<SoundData *>(this);
    *length = (unsigned int) (self->frames() * 1000ULL / self->rate);
    return FMOD_OK;
}

FMOD_RESULT Sound::release() {
    delete static_cast<SoundData *>(this);
    return FMOD_OK;
}

FMOD_RESULT Channel::setFrequency(float frequency) {
    if (frequency <= 0) return FMOD_ERR_INVALID_PARAM;
    static_cast<ChannelData *>(this)->frequency = frequency;
    return FMOD_OK;
}

FMOD_RESULT Channel::setPosition(unsigned int position, FMOD_TIMEUNIT) {
    auto *self = static_cast<ChannelData *>(this);
    self->position = (double) position * self->sound->rate / 1000.0;
    return FMOD_OK;
}

FMOD_RESULT Channel::getPosition(unsigned int *position, FMOD_TIMEUNIT) {
    auto *self = static_cast<ChannelData *>(this);
    *position = (unsigned int) (self->position * 1000.0 / self->sound->rate);
    return FMOD_OK;
}

FMOD_RESULT Channel::isPlaying(bool *playing) {
    *playing = static_cast<ChannelData *>(this)->playing;
    return FMOD_OK;
}

FMOD_RESULT Channel::setPaused(bool paused) {
    static_cast<ChannelData *>(this)->paused = paused;
    return FMOD_OK;
}

FMOD_RESULT Channel::stop() {
    static_cast<ChannelData *>(this)->playing = false;
    return FMOD_OK;
}

FMOD_RESULT Channel::addDSP(int, DSP *) {
    return FMOD_OK;
}

FMOD_RESULT DSP::setParameterFloat(int, float) {
    return FMOD_OK;
}

FMOD_RESULT DSP::setBypass(bool) {
    return FMOD_OK;
}

FMOD_RESULT DSP::release() {
    delete this;
    return FMOD_OK;
}
}
