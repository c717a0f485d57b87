package gsm.com;

public class GSMDecoder {
    /**
     * A native method that is implemented by the 'GSMAndroid' native library,
     * which is packaged with this application.
     */
    public native String  stringFromJNI();
    public native void    gsm_init();
    public native byte[]  gsmDecodeAudioData(byte [] source, int len);
    public native byte[]  gsmEncodeAudioData(byte [] source, int len);

    static{
        // Runs once when the class is first used, so every native method below fails with
        // UnsatisfiedLinkError if the library is missing.
        System.loadLibrary("GSMAndroid");
    }
}
