/*
 * Replaces the generator of java.util.Random with a 64-bit xorshift using shifts 21, 35 and 4, so
 * inherited methods that call next(bits) use it too.
 */
package unnamed;

import java.util.Random;

public class XorShiftRandom extends Random {
    private long seed;                   // XorShift64 state

    public XorShiftRandom() {
        this.setSeed(System.currentTimeMillis());
    }

    public XorShiftRandom(long initialSeed) {
        this.setSeed(initialSeed);
    }

    protected int next(int bits) {
        if (bits <= 0) {
            throw new IllegalArgumentException("FastRandom.nextInt() numberOfBits must be positive");
        }
        // Keeps the low bits of the next state; bits must be positive.
        return (int) (this.nextLong() & (1L << bits) - 1L);
    }

    public int nextInt() {
        return (int) this.nextLong();
    }

    public long nextLong() {
        long x = this.seed;
        x ^= x << 21;
        x ^= (x >>> 35);
        x ^= x << 4;
        this.seed = x;
        return x;
    }

    public void setSeed(long newSeed) {
        this.seed = newSeed;
    }

    public int nextInt(int bound) {
        // Throws for bound 0. The result is never negative and stays below |bound|.
        return Math.abs(this.nextInt() % bound);
    }

    /**
     * 26 high bits and 27 low bits form a 53-bit value scaled into [0, 1).
     */
    public double nextDouble(){
        return (((long)next(26) << 27) + next(27)) / (double)(1L << 53);
    }

    public float nextFloat(){
        // 24 random bits divided by 2^24 give a value in [0, 1).
        return next(24) / ((float)(1 << 24));
    }

}
