/*
 * Stand-in for libDGKit, the maker's native game engine, which is not part of this project.
 * It only lets the Java side run: every call that hands the engine something is printed as one line,
 * its name and arguments, through Java's System.err. It draws, plays and simulates nothing.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static int iResolutionW = 0;
static int iResolutionH = 0;

static void Print( JNIEnv* env, const char* sFormat, ... )
{
	char sLine[2048];
	va_list args;
	va_start( args, sFormat );
	vsnprintf( sLine, sizeof( sLine ), sFormat, args );
	va_end( args );
	jclass system = (*env)->FindClass( env, "java/lang/System" );
	jobject err = (*env)->GetStaticObjectField( env, system, (*env)->GetStaticFieldID( env, system, "err", "Ljava/io/PrintStream;" ) );
	jmethodID println = (*env)->GetMethodID( env, (*env)->GetObjectClass( env, err ), "println", "(Ljava/lang/String;)V" );
	(*env)->CallVoidMethod( env, err, println, (*env)->NewStringUTF( env, sLine ) );
}

static const char* Text( JNIEnv* env, jobject object, char* sOut, size_t iSize )
{
	jclass string = (*env)->FindClass( env, "java/lang/String" );
	jmethodID valueOf = (*env)->GetStaticMethodID( env, string, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;" );
	jstring text = (jstring) (*env)->CallStaticObjectMethod( env, string, valueOf, object );
	const char* sChars = (*env)->GetStringUTFChars( env, text, NULL );
	snprintf( sOut, iSize, "%s", sChars );
	(*env)->ReleaseStringUTFChars( env, text, sChars );
	return sOut;
}

static const char* Bool( jboolean b )
{
	return b ? "true" : "false";
}

JNIEXPORT void JNICALL Java_com_zalmevan_dgkit_DGKitActivity_NativeCreateApp( JNIEnv* env, jobject thiz, jobject assets, jstring sInternalPath,
	jstring sCachePath, jfloat fDisplayPPI, jint api, jint iSampleRate, jint iFramesPerBuffer )
{
	char sAssets[256], sInternal[512], sCache[512];
	Print( env, "NativeCreateApp %s %s %s %.1f %d %d %d", Text( env, assets, sAssets, sizeof( sAssets ) ),
		Text( env, sInternalPath, sInternal, sizeof( sInternal ) ), Text( env, sCachePath, sCache, sizeof( sCache ) ),
		fDisplayPPI, api, iSampleRate, iFramesPerBuffer );
}

JNIEXPORT void JNICALL Java_com_zalmevan_dgkit_DGKitActivity_NativeOnStart( JNIEnv* env, jobject thiz )
{
	Print( env, "NativeOnStart" );
}

JNIEXPORT void JNICALL Java_com_zalmevan_dgkit_DGKitActivity_NativeOnResume( JNIEnv* env, jobject thiz )
{
	Print( env, "NativeOnResume" );
}

JNIEXPORT void JNICALL Java_com_zalmevan_dgkit_DGKitActivity_NativeOnPause( JNIEnv* env, jobject thiz )
{
	Print( env, "NativeOnPause" );
}

JNIEXPORT void JNICALL Java_com_zalmevan_dgkit_DGKitActivity_NativeOnStop( JNIEnv* env, jobject thiz )
{
	Print( env, "NativeOnStop" );
}

JNIEXPORT void JNICALL Java_com_zalmevan_dgkit_DGKitActivity_NativeOnDestroy( JNIEnv* env, jobject thiz )
{
	Print( env, "NativeOnDestroy" );
}

JNIEXPORT void JNICALL Java_com_zalmevan_dgkit_DGKitActivity_NativeOnKeyDown( JNIEnv* env, jobject thiz, jint keyCode )
{
	Print( env, "NativeOnKeyDown %d", keyCode );
}

JNIEXPORT void JNICALL Java_com_zalmevan_dgkit_DGKitActivity_NativeOnKeyUp( JNIEnv* env, jobject thiz, jint keyCode )
{
	Print( env, "NativeOnKeyUp %d", keyCode );
}

JNIEXPORT void JNICALL Java_com_zalmevan_dgkit_DGKitActivity_NativeOnBackPressed( JNIEnv* env, jobject thiz )
{
	Print( env, "NativeOnBackPressed" );
}

JNIEXPORT void JNICALL Java_com_zalmevan_dgkit_DGKitActivity_NativeOnFocus( JNIEnv* env, jobject thiz, jboolean focused )
{
	Print( env, "NativeOnFocus %s", Bool( focused ) );
}

JNIEXPORT jint JNICALL Java_com_zalmevan_dgkit_DGKitActivity_NativeGetScreenGfxMultiplier( JNIEnv* env, jobject thiz )
{
	return 1;
}

JNIEXPORT void JNICALL Java_com_zalmevan_dgkit_DGKitActivity_NativeOnIAPPurchaseComplete( JNIEnv* env, jobject thiz, jint iResultCode, jstring sSKUToConsume )
{
	char sSku[256];
	Print( env, "NativeOnIAPPurchaseComplete %d %s", iResultCode, Text( env, sSKUToConsume, sSku, sizeof( sSku ) ) );
}

JNIEXPORT void JNICALL Java_com_zalmevan_dgkit_DGKitActivity_NativeSetSurface( JNIEnv* env, jobject thiz, jobject surface )
{
	char sSurface[512];
	Print( env, "NativeSetSurface %s", Text( env, surface, sSurface, sizeof( sSurface ) ) );
}

JNIEXPORT jint JNICALL Java_com_zalmevan_dgkit_DGKitActivity_NativeGetAppResolutionW( JNIEnv* env, jobject thiz )
{
	return iResolutionW;
}

JNIEXPORT jint JNICALL Java_com_zalmevan_dgkit_DGKitActivity_NativeGetAppResolutionH( JNIEnv* env, jobject thiz )
{
	return iResolutionH;
}

JNIEXPORT void JNICALL Java_com_zalmevan_dgkit_DGView_NativeSetDisplayResolution( JNIEnv* env, jobject thiz, jint width, jint height,
	jint leftInset, jint rightInset, jint topInset, jint bottomInset )
{
	iResolutionW = width;
	iResolutionH = height;
	Print( env, "NativeSetDisplayResolution %d %d %d %d %d %d", width, height, leftInset, rightInset, topInset, bottomInset );
}

JNIEXPORT void JNICALL Java_com_zalmevan_dgkit_DGView_NativeSetFingerDown( JNIEnv* env, jobject thiz, jint fingerId, jboolean down )
{
	Print( env, "NativeSetFingerDown %d %s", fingerId, Bool( down ) );
}

JNIEXPORT void JNICALL Java_com_zalmevan_dgkit_DGView_NativeSetFingerPosition( JNIEnv* env, jobject thiz, jint fingerId, jfloat x, jfloat y )
{
	Print( env, "NativeSetFingerPosition %d %.1f %.1f", fingerId, x, y );
}
