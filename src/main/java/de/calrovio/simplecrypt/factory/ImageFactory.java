package de.calrovio.simplecrypt.factory;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;

import javax.imageio.ImageIO;

/**
 * Writes images that keys can be hidden in.
 */
public class ImageFactory{
    
    /**
     * Writes a _size x _size image of random pixels as a 24-bit BMP.
     */
    public static void saveRandomImageToFile(int _size, String _fileName) throws IOException{
        BufferedImage image = new BufferedImage(_size, _size, BufferedImage.TYPE_3BYTE_BGR);
        new SecureRandom().nextBytes(((DataBufferByte) image.getRaster().getDataBuffer()).getData());
        if(! ImageIO.write(image, "bmp", new File(_fileName))){
            throw new IOException("No BMP writer found");
        }
    }
    
}
