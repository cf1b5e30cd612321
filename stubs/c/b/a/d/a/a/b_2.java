// Stand-in for the APK expansion downloader library's progress report (not served by any registry).
package c.b.a.d.a.a;

public class b_2 {
    /** Bytes in all, bytes so far, milliseconds left. */
    public long b;
    public long c;
    public long d;
    /** Speed. */
    public float e;

    public b_2(long total, long progress, long remaining, float speed) {
        b = total;
        c = progress;
        d = remaining;
        e = speed;
    }

    @Override
    public String toString() {
        return c + "/" + b + " bytes, " + d + " ms left";
    }
}
