/*
 * Stand-in for the device's native engine, built as target/libola.so, the fail-safe "ola" that
 * the engine classes fall back to; on a device the real library replaces it. A face is the
 * bounding box of the pixels unlike the top-left one; the last bitmap given to
 * FaceDetector.FindFaces is the camera frame.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define FN(cls, name) JNIEXPORT jint JNICALL Java_com_evtanor_engine_##cls##_##name

/* FaceDetector */

static int frame_faces;     /* faces in the camera frame: 0 or 1 */
static jint frame_box[4];   /* left, top, right, bottom, as android.graphics.Rect */
static int orientation;

/* Stores the camera frame's faces; returns how many it stored. */
static int put_faces(JNIEnv *env, jobjectArray faces)
{
    if (!frame_faces || (*env)->GetArrayLength(env, faces) == 0)
        return 0;
    jclass rect = (*env)->FindClass(env, "android/graphics/Rect");
    jmethodID init = (*env)->GetMethodID(env, rect, "<init>", "(IIII)V");
    (*env)->SetObjectArrayElement(env, faces, 0, (*env)->NewObject(env, rect, init,
            frame_box[0], frame_box[1], frame_box[2], frame_box[3]));
    return 1;
}

JNIEXPORT jstring JNICALL Java_com_evtanor_engine_FaceDetector_GetVersion(JNIEnv *env, jclass c)
{ return (*env)->NewStringUTF(env, "ola stand-in 1.0"); }

FN(FaceDetector, FindFaces)(JNIEnv *env, jclass c, jobjectArray faces, jobject bitmap)
{
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    int w = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
    int h = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
    jintArray pixels = (*env)->NewIntArray(env, w * h);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V"),
            pixels, 0, w, 0, 0, w, h);
    jint *p = (*env)->GetIntArrayElements(env, pixels, NULL);
    jint *box = frame_box;
    box[0] = w, box[1] = h, box[2] = box[3] = 0;
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++)
            if (p[y * w + x] != p[0]) {
                if (x < box[0]) box[0] = x;
                if (y < box[1]) box[1] = y;
                if (x >= box[2]) box[2] = x + 1;
                box[3] = y + 1;
            }
    (*env)->ReleaseIntArrayElements(env, pixels, p, JNI_ABORT);
    frame_faces = box[2] > 0;
    return put_faces(env, faces);
}

FN(FaceDetector, ProcessFrame)(JNIEnv *env, jclass c, jobjectArray faces)
{ return put_faces(env, faces); }

FN(FaceDetector, SetOrientation)(JNIEnv *env, jclass c, jint image_orientation)
{
    orientation = image_orientation;
    return 0;
}

FN(FaceDetector, GetOrientation)(JNIEnv *env, jclass c)
{ return orientation; }

/* FaceRecognizer */

#define MAX_FACES 1024
#define FACECONDITION_GOOD 1

static jint reg_face[MAX_FACES], reg_person[MAX_FACES];
static int reg_count;

static void put_int(JNIEnv *env, jintArray a, int i, jint v)
{
    if (i < (*env)->GetArrayLength(env, a))
        (*env)->SetIntArrayRegion(env, a, i, 1, &v);
}

/* As put_faces, four ints a face. */
static int put_boxes(JNIEnv *env, jintArray info)
{
    if (!frame_faces || (*env)->GetArrayLength(env, info) < 4)
        return 0;
    (*env)->SetIntArrayRegion(env, info, 0, 4, frame_box);
    return 1;
}

/* Face ids number the frame's faces from 1; every face is in good condition, direction 0. */
static void put_ids(JNIEnv *env, int n, jintArray ids, jintArray conditions, jintArray directions)
{
    for (int i = 0; i < n; i++) {
        put_int(env, ids, i, i + 1);
        put_int(env, conditions, i, FACECONDITION_GOOD);
        if (directions != NULL)
            put_int(env, directions, i, 0);
    }
}

static int find_face(jint face_id)
{
    for (int i = 0; i < reg_count; i++)
        if (reg_face[i] == face_id)
            return i;
    return -1;
}

static jint match(jint face_id)
{
    int i = find_face(face_id);
    return i < 0 ? -1 : reg_person[i];
}

static void forget(int i)
{
    reg_count--;
    reg_face[i] = reg_face[reg_count];
    reg_person[i] = reg_person[reg_count];
}

FN(FaceRecognizer, Initialize)(JNIEnv *env, jclass c)
{ return 0; }

FN(FaceRecognizer, Destroy)(JNIEnv *env, jclass c)
{
    reg_count = 0;
    return 0;
}

FN(FaceRecognizer, ProcessFrame)(JNIEnv *env, jclass c, jobjectArray faces, jintArray ids,
        jintArray conditions)
{
    int n = put_faces(env, faces);
    put_ids(env, n, ids, conditions, NULL);
    return n;
}

FN(FaceRecognizer, ProcessFrameCondition)(JNIEnv *env, jclass c, jobjectArray faces,
        jintArray ids, jintArray conditions, jintArray directions)
{
    int n = put_faces(env, faces);
    put_ids(env, n, ids, conditions, directions);
    return n;
}

FN(FaceRecognizer, ProcessImage)(JNIEnv *env, jclass c, jintArray yuv420_nv21, jintArray info)
{ return put_boxes(env, info); }

FN(FaceRecognizer, ProcessFrameExtra)(JNIEnv *env, jclass c, jintArray info, jintArray ids,
        jintArray conditions, jintArray persons, jintArray scores, jintArray extra)
{
    int n = put_boxes(env, info);
    put_ids(env, n, ids, conditions, NULL);
    for (int i = 0; i < n; i++) {
        jint person = match(i + 1);
        put_int(env, persons, i, person);
        put_int(env, scores, i, person == -1 ? 0 : 100);
    }
    return n;
}

FN(FaceRecognizer, PrepareMatching)(JNIEnv *env, jclass c)
{ return 0; }

FN(FaceRecognizer, SingleMatching)(JNIEnv *env, jclass c, jint face_id)
{ return match(face_id); }

FN(FaceRecognizer, SingleMatchingExtra)(JNIEnv *env, jclass c)
{ return frame_faces ? match(1) : -1; }

FN(FaceRecognizer, MultipleMatching)(JNIEnv *env, jclass c, jintArray faces, jintArray persons)
{
    int n = (*env)->GetArrayLength(env, faces);
    for (int i = 0; i < n; i++) {
        jint face_id;
        (*env)->GetIntArrayRegion(env, faces, i, 1, &face_id);
        put_int(env, persons, i, match(face_id));
    }
    return n;
}

FN(FaceRecognizer, SynchronizeFaceFeatureDBFromDirectory)(JNIEnv *env, jclass c, jstring dir)
{
    const char *path = (*env)->GetStringUTFChars(env, dir, NULL);
    struct stat st;
    int ok = stat(path, &st) == 0 && S_ISDIR(st.st_mode);
    (*env)->ReleaseStringUTFChars(env, dir, path);
    return ok ? 0 : -1;
}

FN(FaceRecognizer, RegisterFaceWithPersonId)(JNIEnv *env, jclass c, jint face_id, jint person_id)
{
    int i = find_face(face_id);
    if (i < 0) {
        if (reg_count == MAX_FACES)
            return -1;
        i = reg_count++;
        reg_face[i] = face_id;
    }
    reg_person[i] = person_id;
    return 0;
}

FN(FaceRecognizer, UnregisterFace)(JNIEnv *env, jclass c, jint face_id)
{
    int i = find_face(face_id);
    if (i < 0)
        return -1;
    forget(i);
    return 0;
}

FN(FaceRecognizer, UnregisterAllFacesWithPersonId)(JNIEnv *env, jclass c, jint person_id)
{
    for (int i = reg_count - 1; i >= 0; i--)
        if (reg_person[i] == person_id)
            forget(i);
    return 0;
}

FN(FaceRecognizer, ChangePersonId)(JNIEnv *env, jclass c, jint original, jint modified)
{
    for (int i = 0; i < reg_count; i++)
        if (reg_person[i] == original)
            reg_person[i] = modified;
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_evtanor_engine_FaceRecognizer_GetDBInfo(JNIEnv *env, jclass c)
{
    int persons = 0;
    for (int i = 0; i < reg_count; i++) {
        int j = 0;
        while (j < i && reg_person[j] != reg_person[i])
            j++;
        persons += j == i;
    }
    char info[64];
    snprintf(info, sizeof info, "faces=%d persons=%d", reg_count, persons);
    return (*env)->NewStringUTF(env, info);
}

/* Panorama */

enum { STATUS_CREATED, STATUS_INITIALIZED, STATUS_IMAGE_SET, STATUS_SYNTHESIS_IN_PROGRESS,
       STATUS_SYNTHESIS_COMPLETE };
enum { DIRECTION_STILL, DIRECTION_RIGHT, DIRECTION_LEFT };

/* offset: where the image lies on the strip, the sum of the displacements up to it */
static struct image { jbyte *data; int len, offset; } *images;
static int image_count, status, displacement;

static void free_images(void)
{
    for (int i = 0; i < image_count; i++)
        free(images[i].data);
    free(images);
    images = NULL;
    image_count = displacement = 0;
}

/* The shift d, under half of n either way, with the least mean absolute difference of
 * cur[i] against prev[i + d] over their overlap; ties keep the smaller shift. */
static int best_shift(const struct image *prev, const jbyte *cur, int n)
{
    int best = 0;
    double best_diff = -1;
    for (int k = 0;; k++) {
        int d = (k + 1) / 2 * (k % 2 ? 1 : -1);     /* 0, 1, -1, 2, -2, ... */
        if (2 * abs(d) >= n)
            break;
        long sum = 0;
        int overlap = 0;
        for (int i = 0; i < n; i++)
            if (i + d >= 0 && i + d < prev->len) {
                sum += abs((unsigned char) cur[i] - (unsigned char) prev->data[i + d]);
                overlap++;
            }
        if (overlap > 0 && (best_diff < 0 || (double) sum / overlap < best_diff)) {
            best_diff = (double) sum / overlap;
            best = d;
        }
    }
    return best;
}

static jint add_image(const jbyte *buf, int n)
{
    int offset = 0;
    displacement = 0;
    if (image_count > 0) {
        displacement = best_shift(&images[image_count - 1], buf, n);
        offset = images[image_count - 1].offset + displacement;
    }
    images = realloc(images, (image_count + 1) * sizeof *images);
    struct image *im = &images[image_count++];
    im->data = malloc(n > 0 ? n : 1);
    memcpy(im->data, buf, n);
    im->len = n;
    im->offset = offset;
    status = STATUS_IMAGE_SET;
    return 0;
}

FN(Panorama, Initialize)(JNIEnv *env, jclass c)
{
    free_images();
    status = STATUS_INITIALIZED;
    return 0;
}

FN(Panorama, Destroy)(JNIEnv *env, jclass c)
{
    free_images();
    status = STATUS_CREATED;
    return 0;
}

/* No camera here: sets the last image once more. */
FN(Panorama, SetImage__)(JNIEnv *env, jclass c)
{
    if (image_count == 0)
        return -1;
    return add_image(images[image_count - 1].data, images[image_count - 1].len);
}

FN(Panorama, SetImage___3B)(JNIEnv *env, jclass c, jbyteArray buffer)
{
    if (status == STATUS_CREATED)
        return -1;
    int n = (*env)->GetArrayLength(env, buffer);
    jbyte *buf = (*env)->GetByteArrayElements(env, buffer, NULL);
    jint result = add_image(buf, n);
    (*env)->ReleaseByteArrayElements(env, buffer, buf, JNI_ABORT);
    return result;
}

FN(Panorama, GetHorizontalDisplacementInPixel)(JNIEnv *env, jclass c)
{ return displacement; }

/* A buffer carries no rows. */
FN(Panorama, GetVerticalDisplacementInPixel)(JNIEnv *env, jclass c)
{ return 0; }

FN(Panorama, GetDirection)(JNIEnv *env, jclass c)
{
    return displacement > 0 ? DIRECTION_RIGHT
            : displacement < 0 ? DIRECTION_LEFT : DIRECTION_STILL;
}

FN(Panorama, GetStatus)(JNIEnv *env, jclass c)
{ return status; }

FN(Panorama, ProcessSynthesis)(JNIEnv *env, jclass c, jobject output)
{
    if (image_count == 0)
        return -1;
    status = STATUS_SYNTHESIS_IN_PROGRESS;
    int lo = 0, hi = 0;
    for (int i = 0; i < image_count; i++) {
        if (images[i].offset < lo) lo = images[i].offset;
        if (images[i].offset + images[i].len > hi) hi = images[i].offset + images[i].len;
    }
    jbyteArray strip = (*env)->NewByteArray(env, hi - lo);
    for (int i = 0; i < image_count; i++)     /* later images over earlier ones */
        (*env)->SetByteArrayRegion(env, strip, images[i].offset - lo, images[i].len, images[i].data);
    jmethodID write = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, output), "write", "([B)V");
    (*env)->CallVoidMethod(env, output, write, strip);
    if ((*env)->ExceptionCheck(env))
        return -1;
    status = STATUS_SYNTHESIS_COMPLETE;
    return 0;
}
