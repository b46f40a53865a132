/*
 * Calls several library helpers and prints each result: a URL with two encoded query parameters, a
 * parsed and reformatted time, the angle sum, containment test and bounds of a unit square, and
 * the size of a 200x50 rendering of a word, which is also written to target/example.png.
 */
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.util.LinkedHashMap;
import java.util.Map;

import shz.HttpHelp;
import shz.ImageHelp;
import shz.Polygon;
import shz.TimeHelp;

/**
 * The library's short example: run after the build with
 * java -cp target/classes example/Example.java
 */
public class Example {
    public static void main(String[] args) {
        // A LinkedHashMap keeps insertion order, so q is appended before city.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("q", "hello world");
        params.put("city", "上海");
        System.out.println("url:     " + HttpHelp.jointUrl("http://127.0.0.1:8080/search", params));

        System.out.println("time:    " + TimeHelp.format(TimeHelp.toLdt("2023/1/5 3:4:5")));

        Polygon square = new Polygon(new double[]{0, 1, 1, 0}, new double[]{0, 0, 1, 1});
        System.out.println("angles:  " + square.degreeSum() + " (2π = " + 2 * Math.PI + ")");
        System.out.println("inside:  " + square.contains(0.5, 0.5) + ", bounds " + square.rectangle());

        BufferedImage img = ImageHelp.fromStr("Hello", 200, 50, "Dialog", Font.PLAIN);
        ImageHelp.write(img, "target/example.png");
        System.out.println("image:   target/example.png " + img.getWidth() + "x" + img.getHeight());
    }
}
