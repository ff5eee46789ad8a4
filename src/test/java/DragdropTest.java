/*
 * Starts the dragdrop sketch through PApplet.runSketch and then waits until it has drawn a few
 * frames. Each test then drops files on it by calling its dt DropTarget directly with a hand-built
 * Transferable and DropTargetDropEvent. After each drop the test checks the sketch's status
 * fields, img and decoder. The images come from ZXing's QRCodeWriter and are written into a
 * temporary folder, and every test gets a new sketch and window.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import processing.core.PApplet;
import processing.core.PImage;

/** The jobs of dragdrop, on a sketch started as main starts it, with files dropped on its dt. */
public class DragdropTest {
  /**
   * newFile throws if the name already exists in this folder, so files created in one test need
   * distinct names.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  dragdrop sketch;

  @Before
  public void start() throws Exception {
    sketch = new dragdrop();
    PApplet.runSketch(new String[] { "dragdrop" }, sketch);
    // Waits at most 200 × 50 ms = 10 s and leaves as soon as three frames are drawn, so that setup
    // has run and dt exists before any drop.
    for (int i = 0; i < 200 && sketch.frameCount < 3; i++) {
      Thread.sleep(50);
    }
    assertTrue("the sketch draws frames", sketch.frameCount >= 3);
  }

  @After
  public void stop() {
    // Disposing the window too keeps a test's window from staying open next to the one the
    // following test starts.
    sketch.dispose();
    sketch.frame.dispose();
  }

  @Test
  public void job1StartShowsTheEmptyWindow() {
    assertEquals("QRC reader", sketch.frame.getTitle());
    assertTrue(sketch.frame.isResizable());
    assertEquals(400, sketch.width);
    assertEquals(400, sketch.height);
    assertEquals("Drop Image Here", sketch.statusMsg2);
    assertEquals("QR Code image type must be a png or jpeg", sketch.statusMsg3);
  }

  @Test
  public void job2DroppedQrCodesAreReadAndASecondDropReplacesTheFirst() throws Exception {
    drop(image("png", "first drop"));
    assertEquals("first drop", sketch.statusMsg);
    // 200 is the size image() writes, so this shows the dropped file was loaded into img.
    assertEquals(200, sketch.img.width);
    assertEquals("", sketch.statusMsg2);
    assertEquals("", sketch.statusMsg3);

    // The jpg drop covers the second accepted type and shows statusMsg is overwritten rather than
    // appended to.
    drop(image("jpg", "https://example.org/second"));
    assertEquals("https://example.org/second", sketch.statusMsg);
  }

  @Test
  public void job3AnotherFileTypeChangesNothing() throws Exception {
    PImage img = sketch.img;
    PrintStream out = System.out;
    ByteArrayOutputStream console = new ByteArrayOutputStream();
    // Autoflush makes each println reach the buffer at once, and the finally block restores the
    // real stream even if a drop throws.
    System.setOut(new PrintStream(console, true));
    try {
      drop(folder.newFile("notes.txt"));
      // names that pass the check but hold no image that loadImage can read change nothing either
      drop(folder.newFile("notes.jpg.txt"));
      drop(folder.newFile("empty.png"));
    } finally {
      System.setOut(out);
    }
    assertTrue(console.toString().contains("wrong filetype! jpg supported"));
    // assertSame proves no drop replaced the image object, not merely that an equal one was
    // loaded.
    assertSame(img, sketch.img);
    assertEquals(" ", sketch.statusMsg);
    assertEquals("Drop Image Here", sketch.statusMsg2);
    assertEquals("QR Code image type must be a png or jpeg", sketch.statusMsg3);
  }

  @Test
  public void job4AnImageWithoutQrCodeShowsTheDecodersWord() throws Exception {
    // Setting a known text first lets the assertNotEquals show that the blank image's decode
    // overwrote statusMsg.
    drop(image("png", "stale text"));
    drop(image("png", null));
    assertEquals(200, sketch.img.width);
    // Comparing with the decoder's own string keeps the test independent of the exact wording it
    // reports.
    assertEquals(sketch.decoder.getDecodedString(), sketch.statusMsg);
    assertNotEquals("stale text", sketch.statusMsg);
    assertTrue(sketch.statusMsg.trim().length() > 0);
  }

  /** A 200x200 image of the QR code of text, or a plain white one where text is null. */
  File image(String type, String text) throws Exception {
    BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
    // A fresh BitMatrix(200) is 200×200 with every bit clear, so the blank image is all white.
    BitMatrix code = text == null ? new BitMatrix(200)
        : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
    for (int x = 0; x < 200; x++) {
      for (int y = 0; y < 200; y++) {
        // Set bits become black pixels and clear ones white.
        image.setRGB(x, y, code.get(x, y) ? 0x000000 : 0xFFFFFF);
      }
    }
    // nanoTime keeps two images made in one test from colliding on the same name.
    File file = folder.newFile("code" + System.nanoTime() + "." + type);
    // The extension and the ImageIO format come from the same type string, so "png" and "jpg"
    // files hold what their names say.
    ImageIO.write(image, type, file);
    return file;
  }

  /** Drops files on the sketch's DropTarget as a file manager would: a java.util.List of them. */
  void drop(final File file) {
    // getTransferData ignores the flavor asked for and always answers with the one-file list.
    final Transferable files = new Transferable() {
      public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] { DataFlavor.javaFileListFlavor };
      }

      public boolean isDataFlavorSupported(DataFlavor flavor) {
        return DataFlavor.javaFileListFlavor.equals(flavor);
      }

      public Object getTransferData(DataFlavor flavor) {
        return Collections.singletonList(file);
      }
    };
    sketch.dt.drop(new DropTargetDropEvent(sketch.dt.getDropTargetContext(), new Point(),
        DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
      // acceptDrop does nothing and getTransferable returns files directly, since no real drag
      // session stands behind this event.
      public void acceptDrop(int dropAction) { }

      public Transferable getTransferable() {
        return files;
      }
    });
  }
}
