/*
 * Declares native H.264 decoder methods backed by the H264Android library, which the static block
 * loads when the class is initialized.
 */
package h264.com;

public class h264Decoder {
    public native int InitDecoder();
    public native int UninitDecoder();
    public native int DecoderNal(byte[] in, int offset, int inputSize, byte[] out, int width, int[] params);
    public native int DecoderNalWithScale(byte[] in, int offset, int inputSize, byte[] out, int width, int[] params,
                                          int scaleWidth, int scaleHeight);
    
    static{
        // If the library cannot be found, this throws UnsatisfiedLinkError and the class fails to
        // initialize.
        System.loadLibrary("H264Android");
    }
}
