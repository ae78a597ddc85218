/*
 * Performs raw RSA modular exponentiation on byte blocks, converting between byte arrays and
 * BigNum. init stores the key, unwrapping WrappedParams, and the direction. The block-size methods
 * and both converters read that state, so init must run first. A block goes through convertInput,
 * then processBlock, then convertOutput.
 */
package unnamed;

final class RsaCoreEngine
{
    private RsaKeyParameters key;
    private boolean forEncryption;
    
    public final void init(final boolean forEncryption, CipherParams object) {
        if (object instanceof WrappedParams) {
            final WrappedParams wrapped = (WrappedParams)object;
            this.key = (RsaKeyParameters)wrapped.getParameters();
        }
        else {
            this.key = (RsaKeyParameters)object;
        }
        this.forEncryption = forEncryption;
    }
    
    /**
     * Example with a 1024-bit modulus: (1024+7)/8 = 128 bytes. Encryption accepts 127 bytes and
     * emits 128; decryption does the reverse.
     */
    public final int getInputBlockSize() {
        final int bitLength = this.key.getModulus().bitLength();
        if (this.forEncryption) {
            return (bitLength + 7) / 8 - 1;
        }
        return (bitLength + 7) / 8;
    }
    
    public final int getOutputBlockSize() {
        final int bitLength = this.key.getModulus().bitLength();
        if (this.forEncryption) {
            return (bitLength + 7) / 8;
        }
        return (bitLength + 7) / 8 - 1;
    }
    
    public final BigNum convertInput(final byte[] input, final int offset, final int length) {
        // Encryption allows one byte more than the block size, for example 128 with a 1024-bit
        // key, leaving the modulus comparison below to reject values that are too big. Decryption
        // allows at most the block size.
        if (length > this.getInputBlockSize() + 1) {
            throw new DataLengthException("input too large for RSA cipher.");
        }
        if (length == this.getInputBlockSize() + 1 && !this.forEncryption) {
            throw new DataLengthException("input too large for RSA cipher.");
        }
        byte[] block;
        // The caller's array is used as is when the whole array is the block; otherwise the slice
        // is copied out.
        if (offset == 0 && length == input.length) {
            block = input;
        }
        else {
            block = new byte[length];
            System.arraycopy(input, offset, block, 0, block.length);
        }
        final BigNum value;
        // Signum 1 reads the bytes as an unsigned magnitude, so a set high bit never gives a
        // negative number.
        if ((value = new BigNum(1, block)).compareTo(this.key.getModulus()) >= 0) {
            throw new DataLengthException("input too large for RSA cipher.");
        }
        return value;
    }
    
    public final byte[] convertOutput(final BigNum value) {
        // toByteArray gives two's complement bytes: it can start with an extra zero sign byte, or
        // be shorter than the block when the value is small.
        final byte[] byteArray = value.toByteArray();
        if (this.forEncryption) {
            byte[] array;
            // Example with a 1024-bit key: a 129-byte result that starts with a 0 is cut to 128
            // bytes. A 126-byte result is left-padded with zeros to 128.
            if (byteArray[0] == 0 && byteArray.length > this.getOutputBlockSize()) {
                array = new byte[byteArray.length - 1];
                System.arraycopy(byteArray, 1, array, 0, array.length);
            }
            else {
                if (byteArray.length >= this.getOutputBlockSize()) {
                    return byteArray;
                }
                array = new byte[this.getOutputBlockSize()];
                System.arraycopy(byteArray, 0, array, array.length - byteArray.length, byteArray.length);
            }
            return array;
        }
        // Decryption output only drops a leading sign byte; leading zero bytes of the plaintext
        // are not restored.
        if (byteArray[0] == 0) {
            final byte[] array = new byte[byteArray.length - 1];
            System.arraycopy(byteArray, 1, array, 0, array.length);
            return array;
        }
        return byteArray;
    }
    
    public final BigNum processBlock(final BigNum input) {
        if (this.key instanceof RsaPrivateCrtKey) {
            final RsaPrivateCrtKey key = (RsaPrivateCrtKey)this.key;
            final BigNum mP = input.remainder(null).modPow(null, null);
            final BigNum mQ = input.remainder(null).modPow(null, null);
            return mP.subtract(mQ).multiply(null).mod(null).multiply(null).add(mQ);
        }
        // Non-CRT keys: input raised to the key exponent, modulo the modulus.
        return input.modPow(this.key.getExponent(), this.key.getModulus());
    }
}
