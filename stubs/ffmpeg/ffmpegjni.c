/*
 * Stand-in for the native ffmpeg library of the Android build (libffmpegjni.so), which is not
 * served: it implements com.orange.ffmcmd.Ffmpeg's natives by running Debian's ffmpeg program
 * and reading what that program reports on stderr.
 */
#include <jni.h>
#include <fcntl.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>
#include <unistd.h>

/* Starts ffmpeg with argv, stdin and stdout on /dev/null; *err is the read end of its stderr. */
static pid_t start_ffmpeg(char **argv, int *err) {
    int fds[2];
    if (pipe(fds) != 0) {
        return -1;
    }
    pid_t pid = fork();
    if (pid == 0) {
        int null = open("/dev/null", O_RDWR);
        dup2(null, 0);
        dup2(null, 1);
        dup2(fds[1], 2);
        execvp("ffmpeg", argv);
        _exit(127);
    }
    close(fds[1]);
    if (pid < 0) {
        close(fds[0]);
    }
    *err = fds[0];
    return pid;
}

/* The exit code of ffmpeg, or -1 when it did not exit by itself. */
static int wait_ffmpeg(pid_t pid) {
    int status;
    if (waitpid(pid, &status, 0) < 0 || !WIFEXITED(status)) {
        return -1;
    }
    return WEXITSTATUS(status);
}

/* Seconds of the time such as 00:01:02.50 that follows key in line, or -1 where there is none. */
static double parse_time(const char *line, const char *key) {
    const char *p = strstr(line, key);
    int hours, mins;
    double secs;
    if (p == NULL || sscanf(p + strlen(key), "%d:%d:%lf", &hours, &mins, &secs) != 3) {
        return -1;
    }
    return hours * 3600 + mins * 60 + secs;
}

JNIEXPORT jint JNICALL Java_com_orange_ffmcmd_Ffmpeg_native_1execute(JNIEnv *env, jclass clazz, jobjectArray cmd) {
    jmethodID progress = (*env)->GetStaticMethodID(env, clazz, "native_progress_callback", "(FJ)V");
    jmethodID exit = (*env)->GetStaticMethodID(env, clazz, "native_exit", "(I)V");
    jsize count = (*env)->GetArrayLength(env, cmd);
    char **argv = calloc(count + 1, sizeof(char *));
    for (jsize i = 0; i < count; i++) {
        jstring arg = (*env)->GetObjectArrayElement(env, cmd, i);
        const char *chars = (*env)->GetStringUTFChars(env, arg, NULL);
        argv[i] = strdup(chars);
        (*env)->ReleaseStringUTFChars(env, arg, chars);
        (*env)->DeleteLocalRef(env, arg);
    }

    int err;
    int ret = -1;
    pid_t pid = count > 0 ? start_ffmpeg(argv, &err) : -1;
    if (pid > 0) {
        /* Progress is one status line redrawn with \r; the input's length comes first. */
        FILE *in = fdopen(err, "r");
        char line[4096];
        size_t len = 0;
        double duration = 0;
        int ch;
        while ((ch = fgetc(in)) != EOF) {
            if (ch != '\r' && ch != '\n') {
                if (len < sizeof(line) - 1) {
                    line[len++] = (char) ch;
                }
                continue;
            }
            line[len] = 0;
            len = 0;
            double time = parse_time(line, "Duration: ");
            if (duration == 0 && time > 0) {
                duration = time;
            }
            time = parse_time(line, "time=");
            if (time >= 0) {
                (*env)->CallStaticVoidMethod(env, clazz, progress, (jfloat) time, (jlong) duration);
            }
        }
        fclose(in);
        ret = wait_ffmpeg(pid);
    }
    for (jsize i = 0; i < count; i++) {
        free(argv[i]);
    }
    free(argv);
    (*env)->CallStaticVoidMethod(env, clazz, exit, ret);
    return ret;
}

JNIEXPORT jstring JNICALL Java_com_orange_ffmcmd_Ffmpeg_native_1get_1input_1info(JNIEnv *env, jclass clazz, jstring file) {
    const char *path = (*env)->GetStringUTFChars(env, file, NULL);
    char *argv[] = {"ffmpeg", "-hide_banner", "-i", strdup(path), NULL};
    (*env)->ReleaseStringUTFChars(env, file, path);

    int err;
    pid_t pid = start_ffmpeg(argv, &err);
    free(argv[3]);
    if (pid < 0) {
        return NULL;
    }
    size_t size = 0, cap = 4096;
    char *text = malloc(cap);
    ssize_t n;
    while ((n = read(err, text + size, cap - size - 1)) > 0) {
        size += n;
        if (cap - size < 1024) {
            text = realloc(text, cap *= 2);
        }
    }
    text[size] = 0;
    close(err);
    wait_ffmpeg(pid);

    /* The "Input #0" line and the indented lines under it; ffmpeg prints none when it can't open the file. */
    jstring info = NULL;
    char *start = strstr(text, "Input #0");
    if (start != NULL) {
        char *end = strchr(start, '\n');
        while (end != NULL && end[1] == ' ') {
            end = strchr(end + 1, '\n');
        }
        if (end != NULL) {
            *end = 0;
        }
        info = (*env)->NewStringUTF(env, start);
    }
    free(text);
    return info;
}
