/* Plays and renders a recording through the effect chain that EffectActivity's editor describes,
   with FMOD's Core API. EffectActivity is read and told through its public fmod* callbacks. */
#include <jni.h>

#include <atomic>
#include <cmath>
#include <chrono>
#include <thread>
#include <vector>

#include "fmod.hpp"

namespace {
struct Section {
    FMOD_DSP_TYPE type;
    std::vector<int> properties;
};

/* Editor sections 1 to 10 in customEffectSetup's order (PITCH ... CHORUS); DSP parameter k is
   read from filter property properties[k], listed in FMOD's parameter order for the type. The
   flange has no feedback: the editor's FEEDBACK (12) goes to its third parameter, RATE.
   Section 0, FREQUENCY, adds no DSP. */
const Section SECTIONS[] = {
    {FMOD_DSP_TYPE_PITCHSHIFT, {0, 1}},
    {FMOD_DSP_TYPE_HIGHPASS, {2, 3}},
    {FMOD_DSP_TYPE_LOWPASS, {4, 5}},
    {FMOD_DSP_TYPE_ECHO, {6, 8, 7, 9}},
    {FMOD_DSP_TYPE_FLANGE, {11, 10, 12}},
    {FMOD_DSP_TYPE_DISTORTION, {13}},
    {FMOD_DSP_TYPE_TREMOLO, {16, 14, 18, 19, 15, 21, 17, 20}},
    {FMOD_DSP_TYPE_NORMALIZE, {22, 24, 23}},
    {FMOD_DSP_TYPE_SFXREVERB, {25, 29, 34, 32, 31, 27, 26, 35, 36, 33, 30, 37, 28}},
    {FMOD_DSP_TYPE_CHORUS, {39, 40, 38}}};
const int SECTION_COUNT = sizeof SECTIONS / sizeof SECTIONS[0];
const int FREQUENCY_SECTION = 0;
const int FREQUENCY_MULTIPLY_INDEX = 41;

/* A play runs while no newer play has started and no stop has come since it started. */
std::atomic<int> startCount(0);
std::atomic<int> stopCount(0);

struct Activity {
    JNIEnv *env;
    jobject object;
    jclass type;
    /* Looked up once: a play reads every section through these on each update. */
    jmethodID effectActiveMethod;
    jmethodID propertyMethod;

    Activity(JNIEnv *env, jobject object)
        : env(env), object(object), type(env->GetObjectClass(object)),
          effectActiveMethod(method("fmodEffectActive", "(I)Z")), propertyMethod(method("fmodGetPropertyValue", "(I)F")) {}

    jmethodID method(const char *name, const char *signature) { return env->GetMethodID(type, name, signature); }
    bool effectActive(int section) { return env->CallBooleanMethod(object, effectActiveMethod, section); }
    float property(int index) { return env->CallFloatMethod(object, propertyMethod, index); }
    float floatCall(const char *name) { return env->CallFloatMethod(object, method(name, "()F")); }
    bool loopActive() { return env->CallBooleanMethod(object, method("fmodSoundLoopActive", "()Z")); }
    void call(const char *name) { env->CallVoidMethod(object, method(name, "()V")); }
    void call(const char *name, int value) { env->CallVoidMethod(object, method(name, "(I)V"), value); }

    float frequency(float sample) {
        return effectActive(FREQUENCY_SECTION) ? sample * property(FREQUENCY_MULTIPLY_INDEX) : sample;
    }
};

/* The recording on one channel with a DSP for every section, those that are off bypassed, set at
   the range's start. */
struct Chain {
    FMOD::System *system = nullptr;
    FMOD::Sound *sound = nullptr;
    FMOD::Channel *channel = nullptr;
    std::vector<FMOD::DSP *> dsps;
    /* The value last set from each filter property of a section (0 to 40); NAN before the first. */
    std::vector<float> applied = std::vector<float>(FREQUENCY_MULTIPLY_INDEX, NAN);
    unsigned int lengthMs = 0;
    unsigned int startMs = 0;
    unsigned int endMs = 0;

    bool open(Activity &activity, jstring path, float frequency, FMOD_OUTPUTTYPE output, const char *outPath) {
        FMOD::System_Create(&system);
        system->setOutput(output);
        if (system->init(32, FMOD_INIT_NORMAL, (void *) outPath) != FMOD_OK) return false;
        const char *file = activity.env->GetStringUTFChars(path, nullptr);
        FMOD_RESULT result = system->createSound(file, FMOD_LOOP_NORMAL, nullptr, &sound);
        activity.env->ReleaseStringUTFChars(path, file);
        if (result != FMOD_OK) return false;
        sound->getLength(&lengthMs, FMOD_TIMEUNIT_MS);
        system->playSound(sound, nullptr, true, &channel);
        for (int n = 0; n < SECTION_COUNT; n++) {
            FMOD::DSP *dsp;
            system->createDSPByType(SECTIONS[n].type, &dsp);
            channel->addDSP(n, dsp);
            dsps.push_back(dsp);
        }
        follow(activity);
        startMs = (unsigned int) (lengthMs * activity.floatCall("fmodGetStartPosition") / 100);
        endMs = (unsigned int) (lengthMs * activity.floatCall("fmodGetEndPosition") / 100);
        channel->setFrequency(frequency);
        channel->setPosition(startMs, FMOD_TIMEUNIT_MS);
        channel->setPaused(false);
        return true;
    }

    /* Sets each section's on/off state, and the parameters that changed, as the editor holds them now. */
    void follow(Activity &activity) {
        for (int n = 0; n < SECTION_COUNT; n++) {
            bool active = activity.effectActive(n + 1);
            dsps[n]->setBypass(!active);
            if (!active) continue;
            const std::vector<int> &properties = SECTIONS[n].properties;
            for (int k = 0; k < (int) properties.size(); k++) {
                float value = activity.property(properties[k]);
                if (value != applied[properties[k]]) dsps[n]->setParameterFloat(k, applied[properties[k]] = value);
            }
        }
    }

    /* True once the channel has passed the range's end (or wrapped past the sound's end). */
    bool atEnd(unsigned int &lastMs) {
        unsigned int position = 0;
        bool playing = false;
        channel->isPlaying(&playing);
        channel->getPosition(&position, FMOD_TIMEUNIT_MS);
        bool end = !playing || position >= endMs || position < lastMs;
        lastMs = position;
        return end;
    }

    ~Chain() {
        if (channel) channel->stop();
        for (FMOD::DSP *dsp : dsps) dsp->release();
        if (sound) sound->release();
        if (system) system->release();
    }
};

/* The whole sound's length in ms when played at this frequency. */
int playLength(unsigned int lengthMs, float sample, float frequency) {
    return (int) (lengthMs * sample / frequency);
}
}

extern "C" {
JNIEXPORT void JNICALL Java_com_solmerel_voice_nw_EffectActivity_fmodStartPlay(JNIEnv *env, jobject thiz, jstring path, jfloat sample) {
    int play = ++startCount;
    int stops = stopCount.load();
    Activity activity(env, thiz);
    float frequency = activity.frequency(sample);
    {
        Chain chain;
        if (chain.open(activity, path, frequency, FMOD_OUTPUTTYPE_NOSOUND, nullptr)) {
            activity.call("fmodSoundStarted", playLength(chain.lengthMs, sample, frequency));
            unsigned int lastMs = chain.startMs;
            while (startCount == play && stopCount == stops) {
                std::this_thread::sleep_for(std::chrono::milliseconds(10));
                chain.system->update();
                chain.follow(activity);
                float now = activity.frequency(sample);
                if (now != frequency) {
                    frequency = now;
                    chain.channel->setFrequency(frequency);
                    activity.call("fmodSoundDurationUpdated", playLength(chain.lengthMs, sample, frequency));
                }
                if (chain.atEnd(lastMs)) {
                    if (!activity.loopActive()) break;
                    chain.channel->setPosition(chain.startMs, FMOD_TIMEUNIT_MS);
                    lastMs = chain.startMs;
                }
            }
        }
    }
    if (startCount == play) activity.call("fmodSoundStoped");
}

JNIEXPORT void JNICALL Java_com_solmerel_voice_nw_EffectActivity_fmodStopPlay(JNIEnv *, jobject) {
    ++stopCount;
}

JNIEXPORT void JNICALL Java_com_solmerel_voice_nw_EffectActivity_fmodSaveEffect(JNIEnv *env, jobject thiz, jstring path, jstring outPath, jfloat sample) {
    Activity activity(env, thiz);
    activity.call("fmodCallLoading");
    {
        const char *out = env->GetStringUTFChars(outPath, nullptr);
        Chain chain;
        if (chain.open(activity, path, activity.frequency(sample), FMOD_OUTPUTTYPE_WAVWRITER_NRT, out)) {
            unsigned int lastMs = chain.startMs;
            do {
                chain.system->update();
            } while (!chain.atEnd(lastMs));
        }
        env->ReleaseStringUTFChars(outPath, out);
    }
    activity.call("fmodFinishSaveing");
}
}
