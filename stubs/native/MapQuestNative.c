/*
 * Stand-in for libMapQuestNative, the native library that com.solviren.android.fonts.FreeType and
 * com.solviren.android.labels.IconAtlas load with System.loadLibrary("MapQuestNative"). The
 * original is not in the tree and can't be had; this is a small replacement written from those
 * two classes and their callers. The Maven build compiles it with gcc against Debian's
 * libfreetype-dev into target/native/ and puts that on java.library.path for the tests.
 *
 * Fonts: the style's font and fallback font are loaded from their ByteBuffers with FreeType, and
 * the string metrics are measured from the glyph outlines. The callers scale every metric by
 * text size / 64 (LayoutFactory, Line/CurveTextPrimitives), so glyphs are measured at 64 pixels
 * per em; the second argument of getStringMetrics, which every caller fills with the style's
 * text weight, emboldens the outlines by that many pixels, as FT_GlyphSlot_Embolden does. A glyph
 * that the font lacks comes from the fallback font. Each glyph has a cell on a font page of 16 x 16
 * cells, one page per 256 code points: pageID is code point / 256 and x1, y1, x2, y2 are the
 * glyph's texture coordinates in its cell, padded by extra_space on each side.
 *
 * Icons: an atlas is a protobuf message (the style's icon_atlas.pbf) of this schema:
 *   message IconAtlas { optional bytes image = 1;  // the page image (PNG)
 *                       optional uint32 width = 2; optional uint32 height = 3;  // page size, pixels
 *                       repeated Icon icons = 4; }
 *   message Icon { optional string name = 1; optional uint32 x = 2; optional uint32 y = 3;
 *                  optional uint32 width = 4; optional uint32 height = 5; }  // pixels on the page
 * Each added atlas is one page. A lookup returns a labels.IconMetrics (no-arg constructor; int
 * pageID, the page's GL texture; float width, height in pixels; float s1, t1, s2, t2, the texture
 * coordinates), or null for an unknown name.
 *
 * There is no GL context here (Robolectric's GLES calls are no-ops): the calls that would render a
 * page and upload it as a GL texture do what they would do without a context, and the texture
 * names stay 0.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <ft2build.h>
#include FT_FREETYPE_H
#include FT_OUTLINE_H

#define BASE_SIZE 64     /* pixels per em that the metrics are measured at */
#define PADDING 4        /* extra_space: free pixels around a glyph in its cell */
#define CELL 128         /* cell side in pixels; a page is 16 x 16 cells */
#define PAGE (16 * CELL)

typedef struct {
    FT_Library library;
    FT_Face face[2];             /* the font, the fallback font (NULL when absent) */
    unsigned char *data[2];      /* the font files, which FreeType reads while the faces live */
} Fonts;

/* Copies a direct buffer's font file and opens it at BASE_SIZE; NULL when there is none. */
static FT_Face open_face(JNIEnv *env, FT_Library library, jobject buffer, unsigned char **data)
{
    FT_Face face = NULL;
    unsigned char *src = buffer ? (*env)->GetDirectBufferAddress(env, buffer) : NULL;
    jlong length = src ? (*env)->GetDirectBufferCapacity(env, buffer) : 0;
    if (length <= 0)
        return NULL;
    *data = malloc(length);
    memcpy(*data, src, length);
    if (FT_New_Memory_Face(library, *data, (FT_Long)length, 0, &face) != 0) {
        free(*data);
        *data = NULL;
        return NULL;
    }
    FT_Set_Pixel_Sizes(face, 0, BASE_SIZE);
    return face;
}

static void done_fonts(Fonts *fonts)
{
    for (int i = 0; i < 2; i++) {
        if (fonts->face[i])
            FT_Done_Face(fonts->face[i]);
        free(fonts->data[i]);
    }
    FT_Done_FreeType(fonts->library);
    free(fonts);
}

/* fontFamily and storageDir name where rendered pages would be cached; nothing is rendered here. */
JNIEXPORT jobject JNICALL Java_com_solviren_android_fonts_FreeType_nativeFTInitFreeType(JNIEnv *env,
        jobject self, jobject font, jobject fallbackFont, jstring fontFamily, jstring storageDir)
{
    Fonts *fonts = calloc(1, sizeof(Fonts));
    if (FT_Init_FreeType(&fonts->library) != 0) {
        free(fonts);
        return NULL;
    }
    fonts->face[0] = open_face(env, fonts->library, font, &fonts->data[0]);
    fonts->face[1] = open_face(env, fonts->library, fallbackFont, &fonts->data[1]);
    if (!fonts->face[0]) {
        done_fonts(fonts);
        return NULL;
    }
    return (*env)->NewDirectByteBuffer(env, fonts, sizeof(Fonts));
}

JNIEXPORT void JNICALL Java_com_solviren_android_fonts_FreeType_nativeFTDoneFreeType(JNIEnv *env,
        jobject self, jobject handle)
{
    done_fonts((*env)->GetDirectBufferAddress(env, handle));
}

/* Would render the page's glyphs into a GL texture; with no GL context the texture name is 0. */
JNIEXPORT jint JNICALL Java_com_solviren_android_fonts_FreeType_nativeFTLoadGLTextureForPage(JNIEnv *env,
        jobject self, jobject handle, jint pageID)
{
    return 0;
}

JNIEXPORT jobject JNICALL Java_com_solviren_android_fonts_FreeType_nativeFTGetStringMetrics(JNIEnv *env,
        jobject self, jobject handle, jstring text, jfloat weight)
{
    Fonts *fonts = (*env)->GetDirectBufferAddress(env, handle);
    jclass cls = (*env)->FindClass(env, "com/solviren/android/fonts/StringMetrics");
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(F)V");
    jmethodID add = (*env)->GetMethodID(env, cls, "addCharacter", "(FFFFFFFFFFFFI)V");
    jvalue lineHeight;
    lineHeight.f = fonts->face[0]->size->metrics.height / 64.0f;
    jobject metrics = (*env)->NewObjectA(env, cls, init, &lineHeight);
    FT_Pos strength = (FT_Pos)(weight * 64.0f);
    jsize length = (*env)->GetStringLength(env, text);
    const jchar *chars = (*env)->GetStringChars(env, text, NULL);
    FT_Face previousFace = NULL;
    FT_UInt previous = 0;
    float pen = 0.0f;

    for (jsize i = 0; i < length; i++) {
        unsigned long code = chars[i];
        if (code >= 0xD800 && code < 0xDC00 && i + 1 < length && chars[i + 1] >= 0xDC00 && chars[i + 1] < 0xE000)
            code = 0x10000 + ((code - 0xD800) << 10) + (chars[++i] - 0xDC00);
        FT_Face face = fonts->face[0];
        FT_UInt glyph = FT_Get_Char_Index(face, code);
        if (glyph == 0 && fonts->face[1] && FT_Get_Char_Index(fonts->face[1], code) != 0) {
            face = fonts->face[1];
            glyph = FT_Get_Char_Index(face, code);
        }
        if (FT_Load_Glyph(face, glyph, FT_LOAD_NO_BITMAP | FT_LOAD_NO_HINTING) != 0)
            continue;

        FT_GlyphSlot slot = face->glyph;
        float kern = 0.0f;
        if (face == previousFace && previous != 0 && FT_HAS_KERNING(face)) {
            FT_Vector delta;
            FT_Get_Kerning(face, previous, glyph, FT_KERNING_UNFITTED, &delta);
            kern = delta.x / 64.0f;
        }
        FT_BBox box = {0, 0, 0, 0};
        float advance = slot->advance.x / 64.0f;
        if (slot->format == FT_GLYPH_FORMAT_OUTLINE && slot->outline.n_points > 0) {
            if (strength > 0) {
                /* widens and heightens the outline by strength */
                FT_Outline_Embolden(&slot->outline, strength);
                advance += strength / 64.0f;
            }
            FT_Outline_Get_CBox(&slot->outline, &box);
        }
        float width = (box.xMax - box.xMin) / 64.0f;
        float ascent = box.yMax / 64.0f;
        float descent = -box.yMin / 64.0f;
        float left = (code & 15) * CELL, top = ((code >> 4) & 15) * CELL;

        pen += kern;
        jvalue args[13];
        args[0].f = pen;
        args[1].f = box.xMin / 64.0f;
        args[2].f = advance;
        args[3].f = kern;
        args[4].f = width;
        args[5].f = ascent;
        args[6].f = descent;
        args[7].f = left / PAGE;
        args[8].f = top / PAGE;
        args[9].f = (left + width + 2 * PADDING) / PAGE;
        args[10].f = (top + ascent + descent + 2 * PADDING) / PAGE;
        args[11].f = PADDING;
        args[12].i = (jint)(code >> 8);
        (*env)->CallVoidMethodA(env, metrics, add, args);
        pen += advance;
        previousFace = face;
        previous = glyph;
    }
    (*env)->ReleaseStringChars(env, text, chars);
    return metrics;
}

/* ---- icon atlas ---- */

typedef struct {
    char *name;
    int page;
    float rect[4];               /* x, y, width, height on the page, pixels */
} Icon;

typedef struct {
    Icon *icons;
    int iconCount;
    float (*pages)[2];           /* width, height of each added atlas */
    int pageCount;
} IconManager;

/* Reads a protobuf varint; returns 0 past the end. */
static unsigned long long read_varint(const unsigned char **p, const unsigned char *end)
{
    unsigned long long value = 0;
    for (int shift = 0; *p < end && shift < 64; shift += 7) {
        unsigned char b = *(*p)++;
        value |= (unsigned long long)(b & 0x7f) << shift;
        if (!(b & 0x80))
            break;
    }
    return value;
}

/* Calls back for each field of a message: the number, the varint value or the bytes. */
typedef void (*FieldFn)(void *target, int field, unsigned long long value, const unsigned char *bytes);

static void read_message(const unsigned char *p, const unsigned char *end, FieldFn fn, void *target)
{
    while (p < end) {
        unsigned long long key = read_varint(&p, end);
        int field = (int)(key >> 3);
        switch (key & 7) {
        case 0:
            fn(target, field, read_varint(&p, end), NULL);
            break;
        case 2: {
            unsigned long long n = read_varint(&p, end);
            if (n > (unsigned long long)(end - p))
                return;
            fn(target, field, n, p);
            p += n;
            break;
        }
        case 1:
            p += 8;
            break;
        case 5:
            p += 4;
            break;
        default:
            return;
        }
    }
}

static void icon_field(void *target, int field, unsigned long long value, const unsigned char *bytes)
{
    Icon *icon = target;
    if (field == 1 && bytes) {
        free(icon->name);
        icon->name = strndup((const char *)bytes, value);
    } else if (field >= 2 && field <= 5 && !bytes) {
        icon->rect[field - 2] = (float)value;
    }
}

static void atlas_field(void *target, int field, unsigned long long value, const unsigned char *bytes)
{
    IconManager *manager = target;
    if ((field == 2 || field == 3) && !bytes) {
        manager->pages[manager->pageCount - 1][field - 2] = (float)value;
    } else if (field == 4 && bytes) {
        Icon icon = {NULL, manager->pageCount - 1, {0, 0, 0, 0}};
        read_message(bytes, bytes + value, icon_field, &icon);
        if (!icon.name)
            return;
        manager->icons = realloc(manager->icons, (manager->iconCount + 1) * sizeof(Icon));
        manager->icons[manager->iconCount++] = icon;
    }
}

JNIEXPORT jobject JNICALL Java_com_solviren_android_labels_IconAtlas_nativeLoadManager(JNIEnv *env, jobject self)
{
    IconManager *manager = calloc(1, sizeof(IconManager));
    return (*env)->NewDirectByteBuffer(env, manager, sizeof(IconManager));
}

JNIEXPORT void JNICALL Java_com_solviren_android_labels_IconAtlas_nativeAddAtlas(JNIEnv *env, jobject self,
        jobject handle, jobject atlas, jint length)
{
    IconManager *manager = (*env)->GetDirectBufferAddress(env, handle);
    const unsigned char *data = (*env)->GetDirectBufferAddress(env, atlas);
    if (!data)
        return;
    /* the length counts from the buffer's position */
    jclass cls = (*env)->GetObjectClass(env, atlas);
    data += (*env)->CallIntMethod(env, atlas, (*env)->GetMethodID(env, cls, "position", "()I"));
    manager->pages = realloc(manager->pages, (manager->pageCount + 1) * sizeof(manager->pages[0]));
    manager->pages[manager->pageCount][0] = manager->pages[manager->pageCount][1] = 0.0f;
    manager->pageCount++;
    read_message(data, data + length, atlas_field, manager);
}

JNIEXPORT void JNICALL Java_com_solviren_android_labels_IconAtlas_nativeFreeManager(JNIEnv *env, jobject self,
        jobject handle)
{
    IconManager *manager = (*env)->GetDirectBufferAddress(env, handle);
    for (int i = 0; i < manager->iconCount; i++)
        free(manager->icons[i].name);
    free(manager->icons);
    free(manager->pages);
    free(manager);
}

/* Would decode each page image and upload it as a GL texture; with no GL context the names stay 0. */
JNIEXPORT void JNICALL Java_com_solviren_android_labels_IconAtlas_nativeInstallGLTexture(JNIEnv *env, jobject self,
        jobject handle)
{
}

JNIEXPORT jobject JNICALL Java_com_solviren_android_labels_IconAtlas_nativeLookupIcon(JNIEnv *env, jobject self,
        jobject handle, jstring iconName)
{
    IconManager *manager = (*env)->GetDirectBufferAddress(env, handle);
    const char *name = (*env)->GetStringUTFChars(env, iconName, NULL);
    Icon *icon = NULL;
    for (int i = 0; i < manager->iconCount && !icon; i++)
        if (strcmp(manager->icons[i].name, name) == 0)
            icon = &manager->icons[i];
    (*env)->ReleaseStringUTFChars(env, iconName, name);
    if (!icon)
        return NULL;

    float x = icon->rect[0], y = icon->rect[1], width = icon->rect[2], height = icon->rect[3];
    float pageWidth = manager->pages[icon->page][0], pageHeight = manager->pages[icon->page][1];
    jclass cls = (*env)->FindClass(env, "com/solviren/android/labels/IconMetrics");
    jobject metrics = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    /* the page's GL texture, 0 with no GL context */
    (*env)->SetIntField(env, metrics, (*env)->GetFieldID(env, cls, "pageID", "I"), 0);
    (*env)->SetFloatField(env, metrics, (*env)->GetFieldID(env, cls, "width", "F"), width);
    (*env)->SetFloatField(env, metrics, (*env)->GetFieldID(env, cls, "height", "F"), height);
    (*env)->SetFloatField(env, metrics, (*env)->GetFieldID(env, cls, "s1", "F"), x / pageWidth);
    (*env)->SetFloatField(env, metrics, (*env)->GetFieldID(env, cls, "t1", "F"), y / pageHeight);
    (*env)->SetFloatField(env, metrics, (*env)->GetFieldID(env, cls, "s2", "F"), (x + width) / pageWidth);
    (*env)->SetFloatField(env, metrics, (*env)->GetFieldID(env, cls, "t2", "F"), (y + height) / pageHeight);
    return metrics;
}
