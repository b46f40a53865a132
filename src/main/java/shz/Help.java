/*
 * Wraps String.format and sizes a grid of square cells for a canvas.
 */
package shz;

/**
 * 通用辅助方法
 */
public final class Help {
    private Help() {
        throw new IllegalStateException();
    }

    /**
     * 按{@link String#format(String, Object...)}的规则格式化
     */
    public static String format(String format, Object... args) {
        return String.format(format, args);
    }

    /**
     * 计算正方形格子的网格: 格子边长从w与h的最大公约数(不小于min)开始, cut时沿公约数递减(不小于min)直到能放下count个格子
     *
     * @return {宽, 高, 格子边长}; 放不下count个格子时高为所需的行数乘以边长
     */
    public static int[] whAndGcd(int w, int h, int count, int min, boolean cut) {
        int side = Math.max(gcd(w, h), min);
        // While fewer than count cells fit, side drops to smaller common divisors that are not
        // below min. For 300x200, count 13 and min 16, side goes from 100 (6 cells) to 50 (24
        // cells), and the loop stops.
        if (cut)
            for (int d = side; d >= min && d > 0 && (w / side) * (h / side) < count; --d)
                if (w % d == 0 && h % d == 0) side = d;
        int cols = w / side;
        // Rows are rounded up: 13 cells in 6 columns need 3 rows of 50, and the max then raises
        // the 150 to h = 200.
        int height = (count + cols - 1) / cols * side;
        return new int[]{w, Math.max(height, h), side};
    }

    private static int gcd(int a, int b) {
        return b == 0 ? a : gcd(b, a % b);
    }
}
