/*
 * Builds the bootstrap window, where /favicon.png is both the window icon and a picture shown
 * above a progress bar. The bar starts indeterminate until a listener supplies real values, and
 * closing the window exits the JVM.
 */
package dk.pelnevik.truestarter.bootstrap.gui;

import java.awt.HeadlessException;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JProgressBar;

public class BootstrapFrame extends JFrame {
    private final JProgressBar progressBar;

    public BootstrapFrame(String title) throws HeadlessException, IOException {
        // The image must be on the classpath, since ImageIO.read throws when given a null URL.
        BufferedImage image = ImageIO.read(getClass().getResource("/favicon.png"));

        setTitle(title);
        setIconImage(image);
        setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

        getContentPane().add(new ImagePanel(image));
        this.progressBar = new JProgressBar();
        this.progressBar.setIndeterminate(true);
        getContentPane().add(progressBar);

        setDefaultCloseOperation(EXIT_ON_CLOSE);
        // pack sizes the frame to the image and bar, so callers can center it afterwards.
        pack();
    }

    public JProgressBar getProgressBar() {
        return progressBar;
    }
}
