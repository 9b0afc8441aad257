package j4;

public final class c_2 {
    public static final long a(long value, int unit) {
        return d(value, unit);
    }

    public static final long b(long value) {
        return e(value);
    }

    public static final long c(long value) {
        return f(value);
    }

    // Packs the value with the given flag in the lowest bit.
    private static final long d(long value, int unit) {
        // unit is added, not OR-ed, so only 0 or 1 stays in the low bit. Value 5 with unit 1 gives
        // 11.
        return a_2.e((value << 1) + unit);
    }

    // Packs the value with the lowest bit set.
    private static final long e(long value) {
        return a_2.e((value << 1) + 1L);
    }

    private static final long f(long value) {
        // 3 gives 3,000,000. The result overflows once |value| exceeds about 9.2e12.
        return value * 1000000;
    }
}
