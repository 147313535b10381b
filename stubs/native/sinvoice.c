/*
 * Stand-in for the SinVoice sound-wave library's native part (libsinvoice.so, shipped with the
 * vendor's jar, not to be had). solo.sinvoice.SinVoiceConfig loads it with
 * System.loadLibrary("sinvoice") before it uses the player; the player stand-in
 * (stubs/java/com/libra/sinvoice/SinVoicePlayer) is plain Java and calls no native method, so
 * this library only has to load. The build compiles it with gcc into target/native, which the
 * test JVM has on java.library.path (pom.xml).
 */
int sinvoice_stand_in = 1;
