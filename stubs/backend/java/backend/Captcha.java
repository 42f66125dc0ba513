package backend;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Stands in for the app's backend: draws the login captcha, five characters the app's forms ask
 * for, as a PNG.
 */
final class Captcha {

    private static final String LETTERS = "ABCDEFGHJKLMNPRSTUVWXYZ23456789";
    private static final int WIDTH = 200;
    private static final int HEIGHT = 60;

    private Captcha() {
    }

    static String answer(Random random) {
        StringBuilder answer = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            answer.append(LETTERS.charAt(random.nextInt(LETTERS.length())));
        }
        return answer.toString();
    }

    static byte[] png(String answer, Random random) {
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xEEF2F7));
        g.fillRect(0, 0, WIDTH, HEIGHT);
        g.setStroke(new BasicStroke(1.5f));
        for (int i = 0; i < 8; i++) {
            g.setColor(new Color(120 + random.nextInt(100), 120 + random.nextInt(100), 120 + random.nextInt(100)));
            g.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 32));
        for (int i = 0; i < answer.length(); i++) {
            AffineTransform saved = g.getTransform();
            int x = 18 + i * 35;
            g.translate(x, 42 + random.nextInt(8) - 4);
            g.rotate((random.nextDouble() - 0.5) * 0.6);
            g.setColor(new Color(random.nextInt(90), random.nextInt(90), 60 + random.nextInt(110)));
            g.drawString(String.valueOf(answer.charAt(i)), 0, 0);
            g.setTransform(saved);
        }
        g.dispose();
        return encode(image, "png");
    }

    /** The image's bytes in the given format. */
    static byte[] encode(BufferedImage image, String format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, format, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
