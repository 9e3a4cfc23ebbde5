/*
 * Stands in for the thumbnail and image service (images.press.example, e.newsstand.example,
 * media.example: /service_tbn2/...): every picture is a small solid PNG placeholder made here.
 */
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Answers GET, and POST as GET (the issue download posts an empty body), with a PNG of one colour
 * per picture path. A {@code <width>x<height>/} segment (e.g. {@code resize/0x600/52/5201.png})
 * gives the size; a 0 takes three quarters of the other side; without one the picture is 320x240.
 */
final class ImageService implements HttpHandler {

    private static final Pattern SIZE = Pattern.compile("/(\\d+)x(\\d+)/");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/service_tbn2/".length());
        int width = 320;
        int height = 240;
        Matcher size = SIZE.matcher("/" + path);
        if (size.find()) {
            width = Integer.parseInt(size.group(1));
            height = Integer.parseInt(size.group(2));
            width = width == 0 ? height * 3 / 4 : width;
            height = height == 0 ? width * 3 / 4 : height;
            path = path.substring(size.end() - 1);
        }
        width = Math.max(1, Math.min(2000, width));
        height = Math.max(1, Math.min(2000, height));
        // The same picture keeps its colour at every size.
        Color colour = Color.getHSBColor((path.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Arrays.fill(((DataBufferInt) image.getRaster().getDataBuffer()).getData(), colour.getRGB());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        ReplacementServer.send(exchange, 200, "image/png", png.toByteArray());
    }
}
