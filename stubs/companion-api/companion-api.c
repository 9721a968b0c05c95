/*
 * Stand-in for libcompanion-api, the device maker's native library, which can't be had here.
 * It implements the natives that avd.sdk.CompanionAPI, avd.sdk.BluetoothConnector and
 * avd.stubs.ShadowDeviceEnd declare, as their Java callers use them:
 * - Connect opens the Bluetooth link through a new BluetoothConnector and gives a handle;
 *   Disconnect stops it.
 * - Settings are the device's memory, kept by device address for the life of the process.
 * - Commands, sounds and print jobs go down the link as text lines; RawSend sends its bytes.
 * - Resources are files in the folder given to Initialize, one subfolder for each type.
 * - Frames the device sends ([kind][length low][length high][payload]) are parsed and handed to
 *   the callbacks registered for that kind on that handle.
 * Results are CompanionAPIErrors codes; where the Java signature returns an object or a handle,
 * a failure throws CompanionAPIException whose message is the decimal code.
 */
#include <jni.h>
#include <dirent.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#define CD_ERROR_INVALID_RESOURCE_TYPE 2
#define CD_ERROR_CANNOT_CREATE_FILE 3
#define CD_ERROR_RESOURCE_NOT_FOUND 4
#define CD_INVALID_HANDLE_VALUE 9
#define CD_ERROR_INVALID_PARAMETER 11
#define CD_ERROR_CONNECTION_FAILED 13
#define CB_CONNECTION_ERROR 6
#define CON_LNT 0
#define CON_FONT 2

typedef struct setting {
    char *address;
    int category, offset, length;
    jbyte *value;
    struct setting *next;
} setting;

typedef struct connection {
    int handle;
    char address[64];
    jobject connector;
    unsigned char *pending; /* bytes of frames not yet whole */
    int pendingLength;
    struct connection *next;
} connection;

typedef struct registration {
    jobject callback;
    int handle, type;
    struct registration *next;
} registration;

/* one callback to call with one frame's payload */
typedef struct event {
    jobject callback;
    int handle, kind, length;
    unsigned char *payload;
} event;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static setting *memory;
static connection *links;
static registration *registrations;
static int nextHandle = 1;
static char *resourcePath;

static jclass connectorClass, exceptionClass, scanDataClass, buttonDataClass, errorDataClass, resourceEntryClass;
static jmethodID connectorNew, connectorStart, connectorStop, connectorWrite, connectorRead, connectorDropped;
static jmethodID notifyCallback, scanDataNew, buttonDataNew, errorDataNew, resourceEntryNew;
static jfieldID parameterSetting, parameterValue, parameterValues, parameterReturnValues, parameterReturnLength;
static jfieldID scanData, scanBarcodeType, scanDevice, buttonState, buttonOffset, buttonDevice, errorDevice, errorCode;
static jfieldID resourceAlias, resourceType;

static jclass globalClass(JNIEnv *env, const char *name)
{
    jclass local = (*env)->FindClass(env, name);
    return (*env)->NewGlobalRef(env, local);
}

JNIEXPORT void JNICALL Java_avd_sdk_BluetoothConnector_Init(JNIEnv *env, jclass cls)
{
    jclass parameterClass = (*env)->FindClass(env, "avd/sdk/CompanionAPI$CDParameter");
    jclass callbackClass = (*env)->FindClass(env, "avd/sdk/CompanionAPI$CDCallback");
    connectorClass = (*env)->NewGlobalRef(env, cls);
    exceptionClass = globalClass(env, "avd/sdk/CompanionAPIException");
    scanDataClass = globalClass(env, "avd/sdk/CompanionAPI$CDCallbackScanData");
    buttonDataClass = globalClass(env, "avd/sdk/CompanionAPI$CDCallbackButtonData");
    errorDataClass = globalClass(env, "avd/sdk/CompanionAPI$CDCallbackErrorData");
    resourceEntryClass = globalClass(env, "avd/sdk/CompanionAPI$CDResourceEntry");

    connectorNew = (*env)->GetMethodID(env, cls, "<init>", "(Ljava/lang/String;I)V");
    connectorStart = (*env)->GetMethodID(env, cls, "Start", "()I");
    connectorStop = (*env)->GetMethodID(env, cls, "Stop", "()V");
    connectorWrite = (*env)->GetMethodID(env, cls, "Write", "([B)V");
    connectorRead = (*env)->GetMethodID(env, cls, "Read", "(I)[B");
    connectorDropped = (*env)->GetMethodID(env, cls, "GetDroppedConnFlag", "()Z");
    notifyCallback = (*env)->GetMethodID(env, callbackClass, "NotifyCallback", "(Ljava/lang/Object;)V");
    scanDataNew = (*env)->GetMethodID(env, scanDataClass, "<init>", "()V");
    buttonDataNew = (*env)->GetMethodID(env, buttonDataClass, "<init>", "()V");
    errorDataNew = (*env)->GetMethodID(env, errorDataClass, "<init>", "()V");
    resourceEntryNew = (*env)->GetMethodID(env, resourceEntryClass, "<init>", "()V");

    parameterSetting = (*env)->GetFieldID(env, parameterClass, "nSetting", "I");
    parameterValue = (*env)->GetFieldID(env, parameterClass, "bValue", "B");
    parameterValues = (*env)->GetFieldID(env, parameterClass, "values", "[B");
    parameterReturnValues = (*env)->GetFieldID(env, parameterClass, "returnValues", "[B");
    parameterReturnLength = (*env)->GetFieldID(env, parameterClass, "nReturnLength", "I");
    scanData = (*env)->GetFieldID(env, scanDataClass, "bData", "[B");
    scanBarcodeType = (*env)->GetFieldID(env, scanDataClass, "bBarcodeType", "B");
    scanDevice = (*env)->GetFieldID(env, scanDataClass, "hDevice", "I");
    buttonState = (*env)->GetFieldID(env, buttonDataClass, "bButtonState", "B");
    buttonOffset = (*env)->GetFieldID(env, buttonDataClass, "nButtonOffset", "I");
    buttonDevice = (*env)->GetFieldID(env, buttonDataClass, "hDevice", "I");
    errorDevice = (*env)->GetFieldID(env, errorDataClass, "hDevice", "I");
    errorCode = (*env)->GetFieldID(env, errorDataClass, "nError", "I");
    resourceAlias = (*env)->GetFieldID(env, resourceEntryClass, "alias", "Ljava/lang/String;");
    resourceType = (*env)->GetFieldID(env, resourceEntryClass, "nType", "I");
}

static void throwCode(JNIEnv *env, int code)
{
    char message[16];
    snprintf(message, sizeof message, "%d", code);
    (*env)->ThrowNew(env, exceptionClass, message);
}

/* The open link of a handle, or NULL; call with the lock held. */
static connection *findLink(int handle)
{
    connection *l;
    for (l = links; l != NULL && l->handle != handle; l = l->next)
        ;
    return l;
}

/* A local reference to the handle's connector and a copy of its address, or NULL. */
static jobject connectorOf(JNIEnv *env, int handle, char *address)
{
    jobject connector = NULL;
    connection *l;
    pthread_mutex_lock(&lock);
    l = findLink(handle);
    if (l != NULL) {
        connector = (*env)->NewLocalRef(env, l->connector);
        if (address != NULL)
            strcpy(address, l->address);
    }
    pthread_mutex_unlock(&lock);
    return connector;
}

static int writeToLink(JNIEnv *env, int handle, const void *bytes, int length)
{
    jobject connector = connectorOf(env, handle, NULL);
    jbyteArray data;
    if (connector == NULL)
        return CD_INVALID_HANDLE_VALUE;
    data = (*env)->NewByteArray(env, length);
    (*env)->SetByteArrayRegion(env, data, 0, length, bytes);
    (*env)->CallVoidMethod(env, connector, connectorWrite, data);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return CD_ERROR_CONNECTION_FAILED;
    }
    return 0;
}

static int writeLine(JNIEnv *env, int handle, const char *line)
{
    return writeToLink(env, handle, line, (int)strlen(line));
}

/* ---- the device's memory ---- */

static setting *findSetting(const char *address, int category, int offset)
{
    setting *s;
    for (s = memory; s != NULL; s = s->next)
        if (s->category == category && s->offset == offset && strcmp(s->address, address) == 0)
            return s;
    return NULL;
}

static void storeSetting(const char *address, int category, int offset, const jbyte *value, int length)
{
    setting *s;
    pthread_mutex_lock(&lock);
    s = findSetting(address, category, offset);
    if (s == NULL) {
        s = calloc(1, sizeof *s);
        s->address = strdup(address);
        s->category = category;
        s->offset = offset;
        s->next = memory;
        memory = s;
    }
    free(s->value);
    s->value = malloc(length > 0 ? length : 1);
    memcpy(s->value, value, length);
    s->length = length;
    pthread_mutex_unlock(&lock);
}

static void storeArray(JNIEnv *env, const char *address, int category, int offset, jbyteArray value)
{
    int length = (*env)->GetArrayLength(env, value);
    jbyte *bytes = (*env)->GetByteArrayElements(env, value, NULL);
    storeSetting(address, category, offset, bytes, length);
    (*env)->ReleaseByteArrayElements(env, value, bytes, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_avd_stubs_ShadowDeviceEnd_store(JNIEnv *env, jclass cls, jstring address,
        jint category, jint offset, jbyteArray value)
{
    const char *chars = (*env)->GetStringUTFChars(env, address, NULL);
    storeArray(env, chars, category, offset, value);
    (*env)->ReleaseStringUTFChars(env, address, chars);
}

/* Checks the handle and the count of a parameter call; copies the handle's address. */
static int checkParameters(JNIEnv *env, jint handle, jint count, jobjectArray parameters, char *address)
{
    jobject connector = connectorOf(env, handle, address);
    if (connector == NULL)
        return CD_INVALID_HANDLE_VALUE;
    if (parameters == NULL || count < 0 || count > (*env)->GetArrayLength(env, parameters))
        return CD_ERROR_INVALID_PARAMETER;
    return 0;
}

JNIEXPORT jint JNICALL Java_avd_sdk_CompanionAPI_SetParameter(JNIEnv *env, jclass cls, jint handle, jint count,
        jbyte category, jobjectArray parameters)
{
    char address[64];
    int i, result = checkParameters(env, handle, count, parameters, address);
    for (i = 0; result == 0 && i < count; i++) {
        jobject parameter = (*env)->GetObjectArrayElement(env, parameters, i);
        int offset = (*env)->GetIntField(env, parameter, parameterSetting);
        jbyteArray values = (*env)->GetObjectField(env, parameter, parameterValues);
        if (values != NULL) {
            storeArray(env, address, category, offset, values);
        } else {
            jbyte value = (*env)->GetByteField(env, parameter, parameterValue);
            storeSetting(address, category, offset, &value, 1);
        }
    }
    return result;
}

JNIEXPORT jint JNICALL Java_avd_sdk_CompanionAPI_GetParameter(JNIEnv *env, jclass cls, jint handle, jint count,
        jbyte category, jobjectArray parameters)
{
    char address[64];
    int i, result = checkParameters(env, handle, count, parameters, address);
    for (i = 0; result == 0 && i < count; i++) {
        jobject parameter = (*env)->GetObjectArrayElement(env, parameters, i);
        int offset = (*env)->GetIntField(env, parameter, parameterSetting);
        jbyteArray buffer = (*env)->GetObjectField(env, parameter, parameterReturnValues);
        int capacity = (*env)->GetArrayLength(env, buffer), length;
        setting *s;
        pthread_mutex_lock(&lock);
        s = findSetting(address, category, offset);
        if (s != NULL) {
            length = s->length < capacity ? s->length : capacity;
            (*env)->SetByteArrayRegion(env, buffer, 0, length, s->value);
        } else {
            /* never written: the zeros of the new buffer, or an empty string */
            length = capacity > 4 ? 0 : capacity;
        }
        pthread_mutex_unlock(&lock);
        (*env)->SetIntField(env, parameter, parameterReturnLength, length);
    }
    return result;
}

JNIEXPORT jint JNICALL Java_avd_sdk_CompanionAPI_SendCommand(JNIEnv *env, jclass cls, jint handle, jint count,
        jbyte category, jobjectArray parameters)
{
    char line[64];
    int i, result = checkParameters(env, handle, count, parameters, NULL);
    for (i = 0; result == 0 && i < count; i++) {
        jobject parameter = (*env)->GetObjectArrayElement(env, parameters, i);
        snprintf(line, sizeof line, "COMMAND %d %d %d\n", category,
                 (*env)->GetIntField(env, parameter, parameterSetting),
                 (*env)->GetByteField(env, parameter, parameterValue) & 0xFF);
        result = writeLine(env, handle, line);
    }
    return result;
}

JNIEXPORT jint JNICALL Java_avd_sdk_CompanionAPI_CDILPlaySound(JNIEnv *env, jclass cls, jint handle, jstring alias,
        jint count)
{
    const char *chars = (*env)->GetStringUTFChars(env, alias, NULL);
    char *line = malloc(strlen(chars) + 32);
    int result;
    sprintf(line, "SOUND %s %d\n", chars, count);
    (*env)->ReleaseStringUTFChars(env, alias, chars);
    result = writeLine(env, handle, line);
    free(line);
    return result;
}

JNIEXPORT jint JNICALL Java_avd_sdk_CompanionAPI_RawSend(JNIEnv *env, jclass cls, jint handle, jint length,
        jbyteArray data)
{
    jbyte *bytes;
    int result;
    if (data == NULL || length < 0 || length > (*env)->GetArrayLength(env, data))
        return CD_ERROR_INVALID_PARAMETER;
    bytes = (*env)->GetByteArrayElements(env, data, NULL);
    result = writeToLink(env, handle, bytes, length);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return result;
}

/* ---- resources ---- */

/* The file of a resource, <folder>/<type>/<alias>; the caller frees it. */
static char *resourceFile(int type, const char *alias)
{
    char *path = malloc(strlen(resourcePath) + strlen(alias) + 16);
    sprintf(path, "%s/%d/%s", resourcePath, type, alias);
    return path;
}

/* Makes the folder and any missing parents; 0 when it is there. */
static int makeFolder(const char *path)
{
    char *copy = strdup(path), *slash;
    for (slash = strchr(copy + 1, '/'); slash != NULL; slash = strchr(slash + 1, '/')) {
        *slash = '\0';
        mkdir(copy, 0755);
        *slash = '/';
    }
    mkdir(copy, 0755);
    free(copy);
    struct stat info;
    return stat(path, &info) == 0 && S_ISDIR(info.st_mode) ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_avd_sdk_CompanionAPI_Initialize(JNIEnv *env, jclass cls, jstring path)
{
    const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
    int result = makeFolder(chars) == 0 ? 0 : CD_ERROR_CANNOT_CREATE_FILE;
    if (result == 0) {
        free(resourcePath);
        resourcePath = strdup(chars);
    }
    (*env)->ReleaseStringUTFChars(env, path, chars);
    return result;
}

static int saveResource(int type, const char *alias, const char *file)
{
    char folder[4096], buffer[4096], *target;
    FILE *in, *out;
    size_t n;
    if (resourcePath == NULL)
        return CD_ERROR_CANNOT_CREATE_FILE;
    if (type < CON_LNT || type > CON_FONT)
        return CD_ERROR_INVALID_RESOURCE_TYPE;
    in = fopen(file, "rb");
    if (in == NULL)
        return CD_ERROR_RESOURCE_NOT_FOUND;
    snprintf(folder, sizeof folder, "%s/%d", resourcePath, type);
    target = resourceFile(type, alias);
    out = makeFolder(folder) == 0 ? fopen(target, "wb") : NULL;
    free(target);
    if (out == NULL) {
        fclose(in);
        return CD_ERROR_CANNOT_CREATE_FILE;
    }
    while ((n = fread(buffer, 1, sizeof buffer, in)) > 0)
        fwrite(buffer, 1, n, out);
    fclose(in);
    fclose(out);
    return 0;
}

JNIEXPORT jint JNICALL Java_avd_sdk_CompanionAPI_SaveResource(JNIEnv *env, jclass cls, jint type, jstring alias,
        jstring file)
{
    const char *aliasChars = (*env)->GetStringUTFChars(env, alias, NULL);
    const char *fileChars = (*env)->GetStringUTFChars(env, file, NULL);
    int result = saveResource(type, aliasChars, fileChars);
    (*env)->ReleaseStringUTFChars(env, alias, aliasChars);
    (*env)->ReleaseStringUTFChars(env, file, fileChars);
    return result;
}

/* 0 when the resource is saved, else 4; with remove set, also deletes it. */
static int findResource(JNIEnv *env, int type, jstring alias, int remove)
{
    const char *chars;
    char *path;
    int result;
    if (resourcePath == NULL)
        return CD_ERROR_RESOURCE_NOT_FOUND;
    chars = (*env)->GetStringUTFChars(env, alias, NULL);
    path = resourceFile(type, chars);
    (*env)->ReleaseStringUTFChars(env, alias, chars);
    result = (remove ? unlink(path) : access(path, F_OK)) == 0 ? 0 : CD_ERROR_RESOURCE_NOT_FOUND;
    free(path);
    return result;
}

JNIEXPORT jint JNICALL Java_avd_sdk_CompanionAPI_CheckResource(JNIEnv *env, jclass cls, jint type, jstring alias)
{
    return findResource(env, type, alias, 0);
}

JNIEXPORT jint JNICALL Java_avd_sdk_CompanionAPI_RemoveResource(JNIEnv *env, jclass cls, jint type, jstring alias)
{
    return findResource(env, type, alias, 1);
}

JNIEXPORT jobjectArray JNICALL Java_avd_sdk_CompanionAPI_GetResourceList(JNIEnv *env, jclass cls, jint type)
{
    char folder[4096];
    struct dirent *entry;
    DIR *dir = NULL;
    int count = 0, i = 0;
    jobjectArray list;
    if (resourcePath != NULL) {
        snprintf(folder, sizeof folder, "%s/%d", resourcePath, type);
        dir = opendir(folder);
    }
    if (dir != NULL) {
        while ((entry = readdir(dir)) != NULL)
            if (entry->d_name[0] != '.')
                count++;
        rewinddir(dir);
    }
    list = (*env)->NewObjectArray(env, count, resourceEntryClass, NULL);
    while (dir != NULL && i < count && (entry = readdir(dir)) != NULL) {
        if (entry->d_name[0] == '.')
            continue;
        jobject resource = (*env)->NewObject(env, resourceEntryClass, resourceEntryNew);
        (*env)->SetObjectField(env, resource, resourceAlias, (*env)->NewStringUTF(env, entry->d_name));
        (*env)->SetIntField(env, resource, resourceType, type);
        (*env)->SetObjectArrayElement(env, list, i++, resource);
        (*env)->DeleteLocalRef(env, resource);
    }
    if (dir != NULL)
        closedir(dir);
    return list;
}

JNIEXPORT jint JNICALL Java_avd_sdk_CompanionAPI_Print(JNIEnv *env, jclass cls, jint handle, jstring alias,
        jint quantity, jobjectArray fields)
{
    const char *chars;
    char *line;
    int i, count = fields == NULL ? 0 : (*env)->GetArrayLength(env, fields), length, result;
    jobject connector = connectorOf(env, handle, NULL);
    if (connector == NULL)
        return CD_INVALID_HANDLE_VALUE;
    if (findResource(env, CON_LNT, alias, 0) != 0)
        return CD_ERROR_RESOURCE_NOT_FOUND;
    chars = (*env)->GetStringUTFChars(env, alias, NULL);
    length = (int)strlen(chars) + 32;
    for (i = 0; i < count; i++) {
        jbyteArray field = (*env)->GetObjectArrayElement(env, fields, i);
        length += (*env)->GetArrayLength(env, field) + 1;
    }
    line = malloc(length);
    length = sprintf(line, "PRINT %s %d ", chars, quantity);
    (*env)->ReleaseStringUTFChars(env, alias, chars);
    for (i = 0; i < count; i++) {
        jbyteArray field = (*env)->GetObjectArrayElement(env, fields, i);
        int fieldLength = (*env)->GetArrayLength(env, field);
        if (i > 0)
            line[length++] = '|';
        (*env)->GetByteArrayRegion(env, field, 0, fieldLength, (jbyte *)line + length);
        length += fieldLength;
    }
    line[length++] = '\n';
    result = writeToLink(env, handle, line, length);
    free(line);
    return result;
}

/* ---- errors and versions ---- */

static const char *errorText(int code)
{
    switch (code) {
    case 0: return "No errors occurred.";
    case 1: return "The requested method is not implemented yet.";
    case 2: return "The given resource type is not valid.";
    case 3: return "Cannot create the given temporary file.";
    case 4: return "The given resource file is not found.";
    case 5: return "The printer responded with an unexpected response.";
    case 6: return "The printer is busy.";
    case 7: return "The printing job took too long to complete.";
    case 8: return "Could not print the given job.";
    case 9: return "Invalid handle.";
    case 10: return "Already exists.";
    case 11: return "An invalid parameter was passed in.";
    case 12: return "The buffer isn't big enough to hold the responded string.";
    case 13: return "A connection could not be opened.";
    case 14: return "Invalid LNT field structure.";
    case 15: return "Invalid value of the LNT data parameter.";
    case 16: return "Invalid LNT field name.";
    case 17: return "Unexpected LNT field.";
    case 18: return "Invalid LNT attribute value.";
    case 19: return "Invalid LNT attribute name.";
    case 0x0066: return "Number of labels to print.";
    case 0x00FF: return "Die cut or continuous media.";
    case 0x0100: return "Thermal transfer or direct thermal.";
    case 0x0101: return "Feed to presentation position.";
    case 0x0102: return "Supply position relative to the printhead.";
    case 0x0103: return "Print contrast.";
    case 0x0104: return "Print adjustment.";
    case 0x0105: return "Top margin.";
    case 0x0106: return "Speed adjustment.";
    case 0x0122: return "Back feed action.";
    case 0x0123: return "Back feed position and length.";
    case 0x0124: return "Back feed distance.";
    case 0x01C2: return "Scanner port.";
    case 0x017C: return "Job request is invalid.";
    case 0x0191: return "Internal software failure.";
    case 0x0199: return "No more memory.";
    case 0x02BF: return "Calibration failed, different black marks detected.";
    case 0x02C0: return "Printer didn't find black mark within limit.";
    case 0x02C2: return "Supply held mechanically or encoder jammed.";
    case 0x02EE: return "Printhead is over temperature.";
    case 0x02EF: return "Black mark sense bit did not go false for long enough.";
    case 0x02F0: return "Black mark detected unexpectedly.";
    case 0x02F1: return "Sense mark is too long.";
    case 0x02F4: return "No more stock to print.";
    case 0x02F6: return "Demand not present, ticket not seen.";
    case 0x02FA: return "The battery voltage is low.";
    case 0x02FD: return "Bad dots on printhead.";
    case 0x02FE: return "Overfeed or backfeed failure.";
    case 0x0300: return "Printhead is not seen.";
    case 0x0316: return "Motion control busy.";
    case 0x0319: return "Job queue full.";
    case 0x0384: return "RAM test failure.";
    case 0x0388: return "No config memory for native layer.";
    case 0x038A: return "Power failure.";
    case 0x038B: return "No config memory for app layer.";
    case 0x038D: return "Configuration memory did not check.";
    case 0x038E: return "Warm start detected.";
    case 0x038F: return "Virgin restart.";
    case 0x03A2: return "Error erasing font section in flash.";
    case 0x03A3: return "Error writing font section to flash.";
    case 0x03A4: return "Error writing RAM.";
    case 0x03A6: return "Framing error.";
    case 999: return "Invalid job packet.";
    default: return NULL;
    }
}

JNIEXPORT jstring JNICALL Java_avd_sdk_CompanionAPI_GetErrorText(JNIEnv *env, jclass cls, jint code)
{
    const char *text = errorText(code);
    if (text == NULL) {
        throwCode(env, CD_ERROR_INVALID_PARAMETER);
        return NULL;
    }
    return (*env)->NewStringUTF(env, text);
}

JNIEXPORT jstring JNICALL Java_avd_sdk_CompanionAPI_GetComponentVersion(JNIEnv *env, jclass cls, jint component)
{
    return component == 1 ? (*env)->NewStringUTF(env, "companion-api stand-in 1.0") : NULL;
}

/* ---- connections ---- */

static void unlinkHandle(int handle)
{
    connection **l;
    for (l = &links; *l != NULL; l = &(*l)->next)
        if ((*l)->handle == handle) {
            *l = (*l)->next;
            return;
        }
}

JNIEXPORT jint JNICALL Java_avd_sdk_CompanionAPI_Connect(JNIEnv *env, jclass cls, jint type, jstring address)
{
    const char *chars;
    connection *l;
    jobject connector;
    int result;
    if (type != 0 || address == NULL || (*env)->GetStringUTFLength(env, address) >= 64) {
        throwCode(env, CD_ERROR_INVALID_PARAMETER);
        return 0;
    }
    l = calloc(1, sizeof *l);
    chars = (*env)->GetStringUTFChars(env, address, NULL);
    strcpy(l->address, chars);
    (*env)->ReleaseStringUTFChars(env, address, chars);
    pthread_mutex_lock(&lock);
    l->handle = nextHandle++;
    pthread_mutex_unlock(&lock);
    connector = (*env)->NewObject(env, connectorClass, connectorNew, address, l->handle);
    l->connector = (*env)->NewGlobalRef(env, connector);
    /* listed before Start, so that no frame that arrives at once is lost */
    pthread_mutex_lock(&lock);
    l->next = links;
    links = l;
    pthread_mutex_unlock(&lock);
    result = (*env)->CallIntMethod(env, connector, connectorStart);
    if ((*env)->ExceptionCheck(env)) {
        /* not a Bluetooth address */
        (*env)->ExceptionClear(env);
        result = CD_ERROR_INVALID_PARAMETER;
    }
    if (result == 0)
        return l->handle;
    pthread_mutex_lock(&lock);
    unlinkHandle(l->handle);
    pthread_mutex_unlock(&lock);
    (*env)->DeleteGlobalRef(env, l->connector);
    free(l);
    throwCode(env, result);
    return 0;
}

JNIEXPORT jint JNICALL Java_avd_sdk_CompanionAPI_Disconnect(JNIEnv *env, jclass cls, jint handle)
{
    registration **r, *gone = NULL, *next;
    connection *l;
    pthread_mutex_lock(&lock);
    l = findLink(handle);
    if (l != NULL) {
        unlinkHandle(handle);
        for (r = &registrations; *r != NULL;) {
            if ((*r)->handle == handle) {
                next = (*r)->next;
                (*r)->next = gone;
                gone = *r;
                *r = next;
            } else {
                r = &(*r)->next;
            }
        }
    }
    pthread_mutex_unlock(&lock);
    if (l == NULL)
        return CD_INVALID_HANDLE_VALUE;
    /* the handle is no longer listed, so what Stop wakes in the reader thread is ignored */
    (*env)->CallVoidMethod(env, l->connector, connectorStop);
    (*env)->ExceptionClear(env);
    (*env)->DeleteGlobalRef(env, l->connector);
    for (; gone != NULL; gone = next) {
        next = gone->next;
        (*env)->DeleteGlobalRef(env, gone->callback);
        free(gone);
    }
    free(l->pending);
    free(l);
    return 0;
}

/* Takes the callback object off the list; gives its global reference, or NULL. */
static jobject unregister(JNIEnv *env, jobject callback)
{
    registration **r, *found;
    jobject global;
    for (r = &registrations; *r != NULL; r = &(*r)->next)
        if ((*env)->IsSameObject(env, (*r)->callback, callback)) {
            found = *r;
            *r = found->next;
            global = found->callback;
            free(found);
            return global;
        }
    return NULL;
}

JNIEXPORT jint JNICALL Java_avd_sdk_CompanionAPI_00024CDCallback_RegisterCallback(JNIEnv *env, jobject callback,
        jint handle, jint type)
{
    registration *r;
    jobject earlier;
    pthread_mutex_lock(&lock);
    if (findLink(handle) == NULL) {
        pthread_mutex_unlock(&lock);
        return CD_INVALID_HANDLE_VALUE;
    }
    earlier = unregister(env, callback);
    r = calloc(1, sizeof *r);
    r->callback = earlier != NULL ? earlier : (*env)->NewGlobalRef(env, callback);
    r->handle = handle;
    r->type = type;
    r->next = registrations;
    registrations = r;
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_avd_sdk_CompanionAPI_00024CDCallback_DeregisterCallback(JNIEnv *env, jobject callback)
{
    jobject global;
    pthread_mutex_lock(&lock);
    global = unregister(env, callback);
    pthread_mutex_unlock(&lock);
    if (global != NULL)
        (*env)->DeleteGlobalRef(env, global);
    return 0;
}

/* Adds one event for each callback registered for the kind on the handle; call with the lock held. */
static void addEvents(JNIEnv *env, event **events, int *count, int handle, int kind, const unsigned char *payload,
        int length)
{
    registration *r;
    for (r = registrations; r != NULL; r = r->next) {
        if (r->handle != handle || r->type != kind)
            continue;
        *events = realloc(*events, (*count + 1) * sizeof **events);
        event *e = &(*events)[(*count)++];
        e->callback = (*env)->NewLocalRef(env, r->callback);
        e->handle = handle;
        e->kind = kind;
        e->length = length;
        e->payload = malloc(length > 0 ? length : 1);
        memcpy(e->payload, payload, length);
    }
}

/* The callback's data object for an event, or NULL for a kind it doesn't handle. */
static jobject eventData(JNIEnv *env, const event *e)
{
    jobject data = NULL;
    if (e->kind == 2 && e->length >= 1) {
        jbyteArray bytes = (*env)->NewByteArray(env, e->length - 1);
        (*env)->SetByteArrayRegion(env, bytes, 0, e->length - 1, (const jbyte *)e->payload + 1);
        data = (*env)->NewObject(env, scanDataClass, scanDataNew);
        (*env)->SetObjectField(env, data, scanData, bytes);
        (*env)->SetByteField(env, data, scanBarcodeType, (jbyte)e->payload[0]);
        (*env)->SetIntField(env, data, scanDevice, e->handle);
    } else if (e->kind == 4 && e->length >= 2) {
        data = (*env)->NewObject(env, buttonDataClass, buttonDataNew);
        (*env)->SetIntField(env, data, buttonOffset, e->payload[0]);
        (*env)->SetByteField(env, data, buttonState, (jbyte)e->payload[1]);
        (*env)->SetIntField(env, data, buttonDevice, e->handle);
    } else if ((e->kind == 1 || e->kind == 5 || e->kind == 6) && e->length >= 2) {
        data = (*env)->NewObject(env, errorDataClass, errorDataNew);
        (*env)->SetIntField(env, data, errorDevice, e->handle);
        (*env)->SetIntField(env, data, errorCode, e->payload[0] | (e->payload[1] << 8));
    }
    return data;
}

JNIEXPORT void JNICALL Java_avd_sdk_BluetoothConnector_NotifyDataAvailable(JNIEnv *env, jclass cls, jint handle)
{
    static const unsigned char lost[2] = {0, 0};
    jobject connector = connectorOf(env, handle, NULL);
    jbyteArray bytes = NULL;
    event *events = NULL;
    int count = 0, i, dropped;
    connection *l;
    if (connector == NULL)
        return;
    dropped = (*env)->CallBooleanMethod(env, connector, connectorDropped);
    if (!dropped)
        bytes = (*env)->CallObjectMethod(env, connector, connectorRead, 800);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return;
    }
    pthread_mutex_lock(&lock);
    l = findLink(handle);
    if (l != NULL && dropped) {
        addEvents(env, &events, &count, handle, CB_CONNECTION_ERROR, lost, 2);
    } else if (l != NULL && bytes != NULL) {
        int length = (*env)->GetArrayLength(env, bytes), used = 0;
        l->pending = realloc(l->pending, l->pendingLength + length);
        (*env)->GetByteArrayRegion(env, bytes, 0, length, (jbyte *)l->pending + l->pendingLength);
        l->pendingLength += length;
        while (l->pendingLength - used >= 3) {
            unsigned char *frame = l->pending + used;
            int payloadLength = frame[1] | (frame[2] << 8);
            if (l->pendingLength - used < 3 + payloadLength)
                break;
            addEvents(env, &events, &count, handle, frame[0], frame + 3, payloadLength);
            used += 3 + payloadLength;
        }
        memmove(l->pending, l->pending + used, l->pendingLength - used);
        l->pendingLength -= used;
    }
    pthread_mutex_unlock(&lock);
    /* no lock held: a callback may disconnect, and Stop waits for this thread */
    for (i = 0; i < count; i++) {
        jobject data = eventData(env, &events[i]);
        if (data != NULL) {
            (*env)->CallVoidMethod(env, events[i].callback, notifyCallback, data);
            (*env)->ExceptionClear(env);
            (*env)->DeleteLocalRef(env, data);
        }
        (*env)->DeleteLocalRef(env, events[i].callback);
        free(events[i].payload);
    }
    free(events);
}
