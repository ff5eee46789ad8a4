/*
 * Replacement for the pqrcode library, which no registry serves: it decodes the QR code in a
 * PImage with ZXing and hands the result back to the sketch through its decoderEvent(Decoder).
 */
package pqrcode;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import processing.core.PApplet;
import processing.core.PImage;

public class Decoder {
  PApplet parent;
  String decodedString;

  public Decoder(PApplet parent) {
    this.parent = parent;
  }

  public void decodeImage(PImage img) {
    img.loadPixels();
    try {
      BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
          new RGBLuminanceSource(img.width, img.height, img.pixels)));
      decodedString = new QRCodeReader().decode(bitmap).getText();
    } catch (ReaderException e) {
      decodedString = "No QR code found";
    }
    try { // the decoding is complete: tell the sketch
      parent.getClass().getMethod("decoderEvent", Decoder.class).invoke(parent, this);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public String getDecodedString() {
    return decodedString;
  }
}
