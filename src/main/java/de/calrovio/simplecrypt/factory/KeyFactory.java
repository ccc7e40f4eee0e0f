/*
 * Generates random keys made of concatenated sections, each holding a clear alphabet, a random
 * permutation of it, a random start position and a comma-separated notch list, framed by the
 * markers WW{, CC[, EE[, SS[, KK[ and their closers. Text keys use a given or derived character
 * set, while binary keys use all 256 byte values. Both kinds shuffle by drawing without
 * replacement and build notches with generateNotchPos, all using SecureRandom. Binary keys can be
 * written to a file as they are, encrypted by passphrase through KeyCryptor, or embedded into a
 * bitmap, and each can be read back. Writing and reading a bitmap key must use the same offset 150
 * and the same passphrase, so that both sides derive the same spread.
 */
package de.calrovio.simplecrypt.factory;

import de.calrovio.list.BinTree;
import de.calrovio.list.List;
import de.calrovio.list.SinglePointerList;
import de.calrovio.simplecrypt.documents.CryptBMP;
import de.calrovio.simplecrypt.documents.CryptImage;
import de.calrovio.simplecrypt.exceptions.CouldNotReadValidKey;
import de.calrovio.simplecrypt.exceptions.IllegalType;
import de.calrovio.simplecrypt.exceptions.KeyException;
import de.calrovio.simplecrypt.keycrypt.KeyCryptor;
import de.calrovio.simplecrypt.tools.ByteArrayTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;
import java.util.zip.CRC32;

public class KeyFactory{
    
    /**
     * Separator between notch positions in the notch lists.
     */
    private static final String COMMA = ",";
    
    /**
     * Concatenates _anzWalzen independently generated binary sections in order; a count of zero or
     * less gives an empty array.
     */
    public static byte[] generateBinaryKey(int _anzWalzen, int _kerbenJeWalze){
        byte[] result = new byte[0];
        byte[] thisWalze = null;
        /* Walzen einzeln zusammenwuerfeln und dann an das Ergebnis anhaengen */
        for(int i = 0; i < _anzWalzen; i++){
            thisWalze = generateBinaryRotor(_kerbenJeWalze);
            result = ByteArrayTool.mergeByteArray(result, thisWalze);
        }
        return result;
    }
    
    /**
     * Prefixes double quote, single quote and backslash with a backslash, so a backslash becomes
     * two; every other character is returned unchanged.
     */
    private static String getEscaped(char _inChar){
        String result = Character.toString(_inChar);
        switch(_inChar){
        case '"':
            result = "\\\"";
            break;
        case '\'':
            result = "\\\'";
            break;
        case '\\':
            result = "\\\\";
            break;
        default:
            result = Character.toString(_inChar);
        }
        return result;
    }
    
    /**
     * Escapes one character at a time, so the output grows by one character for each quote or
     * backslash in the input.
     */
    private static String escape(String _inString){
        StringBuilder result = new StringBuilder();
        for(int i = 0; i < _inString.length(); i++){
            result.append(getEscaped(_inString.charAt(i)));
        }
        return result.toString();
    }
    
    /**
     * Builds one text section: the charset as given in CC, a fresh shuffle of it in EE, a start
     * index in 0..length-1 in SS and notches in KK. An empty charset makes nextInt(0) throw
     * IllegalArgumentException.
     */
    private static String generateRotor(String _charSet, int _kerbenJeWalze){
        StringBuilder result = new StringBuilder();
        Random wuerfel = new SecureRandom();
        /* Walze->Chars */
        String clearChars = _charSet;
        /* Tabelle */
        String encChars = generateEncodedAlpha(clearChars);
        /* Kerben */
        String kerben = generateNotchPos(_kerbenJeWalze, clearChars.length());
        /* Startpos */
        int startPos = wuerfel.nextInt(clearChars.length());
        
        result.append("WW{");
        result.append("CC[").append(clearChars).append("]CC");
        result.append("EE[").append(encChars).append("]EE");
        result.append("SS[").append( startPos).append("]SS");
        result.append("KK[").append(kerben).append("]KK");
        result.append("}WW");
        
        return result.toString();
        
    }
    
    
    
    /**
     * Uses the same layout as generateRotor, but over all 256 byte values, with the start index
     * and the notch list stored as their decimal text.
     */
    private static byte[] generateBinaryRotor(int _anzahlKerbenJeWalze){
        Random wuerfel = new SecureRandom();
        /* Walze->Chars */
        byte[] clearBytes = KeyFactory.generateFullBinaryAlpha();
        byte[] encBytes = KeyFactory.generateEncodedBinaryAlpha(clearBytes);
        String kerben = generateNotchPos(_anzahlKerbenJeWalze, clearBytes.length);
        /* Startpos */
        int startPos = wuerfel.nextInt(clearBytes.length);
        
        
        // The 30 extra bytes are the five six-character markers. For example, start 17 and notches
        // "5,200" give 256+256+5+2+30 = 549 bytes, so the array is filled exactly.
        int resultLen = clearBytes.length + encBytes.length + kerben.length() + Integer.toString(startPos).length() + 30;
        byte[] result = new byte[resultLen];
        
        
        // arrayPos carries the write position from each copy to the next, so the order of these
        // copies defines the byte layout.
        int arrayPos = 0;
        
        arrayPos = ByteArrayTool.copyByteArray("WW{CC[".getBytes(), result, arrayPos);
        arrayPos = ByteArrayTool.copyByteArray(clearBytes, result, arrayPos);
        arrayPos = ByteArrayTool.copyByteArray("]CCEE[".getBytes(), result, arrayPos);
        arrayPos = ByteArrayTool.copyByteArray(encBytes, result, arrayPos);
        arrayPos = ByteArrayTool.copyByteArray("]EESS[".getBytes(), result, arrayPos);
        arrayPos = ByteArrayTool.copyByteArray(Integer.toString(startPos).getBytes(), result, arrayPos);
        arrayPos = ByteArrayTool.copyByteArray("]SSKK[".getBytes(), result, arrayPos);
        arrayPos = ByteArrayTool.copyByteArray(kerben.getBytes(), result, arrayPos);
        arrayPos = ByteArrayTool.copyByteArray("]KK}WW".getBytes(), result, arrayPos);
        
        return result;
        
    }
    
    
    private static String generateNotchPos(int _anzKerben, int _alphaLen){
        StringBuilder result = new StringBuilder();
        Random wuerfel = new SecureRandom();
        List resList = null;
        BinTree resTree = null;
        
        // When as many notches as characters or more are requested, every position 1.._alphaLen
        // becomes a notch; for example, _alphaLen 4 gives "1,2,3,4".
        if(_anzKerben >= _alphaLen){
            // mehr Kerben als Zeichen, deshalb alle Zeichen 1-x als Kerben markieren
            for(int i = 1; i < _alphaLen; i++){
                result.append(i).append(KeyFactory.COMMA);
            }
            /* Kerbe an letzter Stelle */
            result.append(_alphaLen);
        } else{
            // wenn Anzahl notches < Anzahl Zeichen is, dann BinTree nutzen um schnell das Array zu fuellen
            resTree = new BinTree(true);
            // Draws values in 1.._alphaLen-1 until the tree reports _anzKerben entries. The loop
            // is only entered when 1 <= _anzKerben < _alphaLen, so nextInt always gets a bound of
            // at least 1; with _alphaLen 256, each notch lies in 1..255.
            while(resTree.getCount() < _anzKerben){
                // Kerbe immer >0, da Kerben=0 aequivalent zu Kerben-1
                // mindestens eine Kerbe irgendwo bitte. Maximal _alphaLen-1, da sich ja alles wiederholt, 
                //aber bei _alphaLen Kerben muesste die letzte eh vorher gesetzt werden!
                resTree.addValue(wuerfel.nextInt(_alphaLen - 1) + 1);
            }
            // The notch values are read back from the tree as a list and joined in that list's
            // order.
            resList = resTree.getAsList();
            
            // Appends all entries but the last with a trailing comma, so the finished string has
            // no trailing separator.
            for(int i = 0; i < resList.getCount() - 1; i++){
                result.append(resList.getByIndex(i).getValueAsString()).append(KeyFactory.COMMA);
            }
            /* anstelle des letzten Kommas die letzte Kerbe */
            result.append(resList.getLastAsString());
            /* result hat sich zu str"1,2,3,7,19,20" mit Beispielzahlen veraendert.*/
        }
        
        
        return result.toString();
    }
    
    /**
     * Shuffles by repeatedly removing the character at a random position of a working copy and
     * appending it. The result is a permutation of the input with the same length; for example,
     * "abc" may become "cab" but never repeats or drops a character. An empty input gives an empty
     * string.
     */
    private static String generateEncodedAlpha(String _clearChars){
        char thisChar = 0;
        int thisPos = 0;
        Random wuerfel = new SecureRandom();
        StringBuilder source = new StringBuilder();
        StringBuilder result = new StringBuilder();
        source.append(_clearChars);
        
        while(source.length() > 0){
            //Zufallsposition in der Quelle waehlen
            thisPos = wuerfel.nextInt(source.length());
            //Dieses Zeichen in die Codetable schreiben
            thisChar = source.charAt(thisPos);
            //Quelle verkleinern
            source.deleteCharAt(thisPos);
            result.append(thisChar);
        }
        return result.toString();
    }
    
    /**
     * Removes the earliest occurrence of any character that appears again, then restarts the scan
     * from index 0, until each character appears once. The last occurrence survives, so "abca"
     * becomes "bca".
     */
    private static String killDuplicates(String _inStr){
        String result = _inStr;
        int firstPos = 0;
        int lastPos = 0;
        char thisChar = 0;
        int i = 0;
        while(i < result.length()){
            thisChar = result.charAt(i++);
            firstPos = result.indexOf(thisChar);
            lastPos = result.lastIndexOf(thisChar);
            if(firstPos != lastPos){
                result = result.substring(0, firstPos) + result.substring(firstPos + 1);
                i = 0;
            }
        }
        return result;
    }
    
    
    /**
     * Builds a charset of consecutive non-control characters ending at 255 or 172. Its length can
     * differ from _alphaLen because ISO control characters, including 127..159, are skipped.
     */
    private static String generateAlphaString(int _alphaLen){
        StringBuilder result = new StringBuilder();
        
        char start = 1;
        char stop = 255;
        // Worked through: _alphaLen 100 gives start 155, which is above '<' (60), so the range
        // becomes 72..172, and dropping 127..159 leaves 68 characters. _alphaLen 200 gives start
        // 55, which is kept with stop 255 and yields 168 characters. _alphaLen 255 or more uses
        // 1..255 and yields 191. A negative _alphaLen leaves start above stop and yields an empty
        // charset.
        if(_alphaLen < 255){
            //Verhindert, dass hohe buchstaben zu 128 umgewandelt werden.
            start = (char) (255 - _alphaLen);
            //nochmal extra:
            if(start > '<'){
                //keine Zeichen mit 0 an der ersten Stelle zulassen in der Automatikkonfiguration
                stop = 172;
                start = (char) Math.max(1, stop - _alphaLen);
            }
        }
        
        // The loop variable is a char, so with stop 255 the loop ends at 256 without wrapping.
        for(char i = start; i <= stop; i++){
            if(!Character.isISOControl(i)){
                result.append(i);
            }
        }
        
        return killDuplicates(result.toString());
    }
    
    /**
     * Holds all 256 byte values in ascending order; the cast turns 128..255 into the negative
     * bytes -128..-1.
     */
    private static byte[] generateFullBinaryAlpha(){
        byte[] result = new byte[256];
        
        for(int i = 0; i < 256; i++){
            result[i] = (byte) i;
        }
        
        return result;
    }
    
    /**
     * Uses the same draw-without-replacement shuffle as generateEncodedAlpha, on a list filled
     * from the input. Each drawn entry is deleted before the next draw, and the result has the
     * input's length.
     */
    private static byte[] generateEncodedBinaryAlpha(byte[] _clrBytes){
        Random wuerfel = new SecureRandom();
        byte[] result = new byte[_clrBytes.length];
        SinglePointerList tempList = new SinglePointerList();
        int thisPos = 0;
        byte thisByte = 0;
        int i = 0;
        
        tempList.copyFromArray(_clrBytes);
        
        while(tempList.getCount() > 0){
            thisPos = wuerfel.nextInt(tempList.getCount());
            thisByte = (byte) tempList.getNextAsIntByIndex(thisPos);
            tempList.delete(thisPos);
            result[i++] = thisByte;
        }
        return result;
    }
    
    /**
     * Derives the charset from _alphaLen via generateAlphaString, so the sections may hold a
     * different number of characters than requested.
     */
    public static String generateKey(int _anzWalzen, int _alphaLen, int _kerbenJeWalze){
        return generateKey(_anzWalzen, generateAlphaString(_alphaLen), _kerbenJeWalze);
    }
    
    /**
     * Every section gets the same charset in CC but its own shuffle, start and notches.
     */
    public static String generateKey(int _anzWalzen, String _charSet, int _kerbenJeWalze){
        StringBuilder result = new StringBuilder();
        /* Walzen einzeln zusammenwuerfeln und dann an das Ergebnis anhaengen */
        for(int i = 0; i < _anzWalzen; i++){
            result.append(generateRotor(_charSet, _kerbenJeWalze));
        }
        return result.toString();
    }
    
    /**
     * The escaped form differs from the generateKey output only where the charset contains quotes
     * or backslashes.
     */
    public static String generateEscapedKey(int _anzWalzen, String _charSet, int _kerbenJeWalze){
        return escape(generateKey(_anzWalzen, _charSet, _kerbenJeWalze));
    }
    
    public static String generateEscapedKey(int _anzWalzen, int _alphaLen, int _kerbenJeWalze){
        return generateEscapedKey(_anzWalzen, generateAlphaString(_alphaLen), _kerbenJeWalze);
    }
    
    /**
     * Writes a plain binary key, replacing any existing content of the file.
     */
    public static void generateBinaryKey(String _fileName, int _anzWalzen, int _kerbenJeWalze) throws IOException{
        byte[] thisKey = KeyFactory.generateBinaryKey(_anzWalzen, _kerbenJeWalze);
        writeKeyToFile(thisKey, _fileName);
    }
    
    /**
     * The key is generated in plain form and then passed to KeyCryptor with the passphrase;
     * readBinaryKeyFromFile with a passphrase reverses this through deCryptByPassphrase.
     */
    public static byte[] generateCryptedBinaryKey(int _anzWalzen, int _kerbenJeWalze, String _passphrase){
        byte[] thisKey = generateBinaryKey(_anzWalzen, _kerbenJeWalze);
        return KeyCryptor.cryptByPassphrase(thisKey, _passphrase);
    }
    
    public static void generateCryptedBinaryKey(String _fileName, int _anzWalzen, int _kerbenJeWalze, String _passphrase) throws IOException{
        byte[] thisKey = generateCryptedBinaryKey(_anzWalzen, _kerbenJeWalze, _passphrase);
        writeKeyToFile(thisKey, _fileName);
    }
    
    
    /**
     * Loads the bitmap named by _fileName, embeds the key at offset 150 with the spread derived
     * from the passphrase, and saves the result under the same name with ".key" appended.
     * readCryptedBinaryKeyFromBitmap uses the same offset and the same spread derivation.
     */
    public static void generateCryptedBinaryKeyIntoBitmap(String _fileName, int _anzWalzen, int _kerbenJeWalze, String _passphrase) throws IOException, IllegalType, KeyException {
        CryptBMP bmp = new CryptBMP();
        byte[] thisKey = generateBinaryKey(_anzWalzen, _kerbenJeWalze);
        int spread = getSpreadFrommPassphrase(_passphrase);
        bmp.loadFromFile(_fileName);
        bmp.writeKeyToImage(thisKey, 150, spread, _passphrase);
        bmp.saveToFile(_fileName + ".key");
    }
    
    /**
     * A null passphrase gives spread 255, the same value readBinaryKeyFromBitmap(String) uses by
     * default.
     */
    public static void generateBinaryKeyIntoBitmap(String _fileName, int _anzWalzen, int _kerbenJeWalze) throws IOException, IllegalType, KeyException {
        generateCryptedBinaryKeyIntoBitmap(_fileName, _anzWalzen, _kerbenJeWalze, null);
    }
    
    /**
     * Overwrites rather than appends; the stream is closed even when writing throws.
     */
    private static void writeKeyToFile(byte[] _key, String _fileName) throws IOException {
        FileOutputStream file = new FileOutputStream(_fileName, false);
        try {
            file.write(_key);
        }
        finally {
            file.close();
        }
    }
    
    /**
     * Accepts any array that starts with the bytes 'W', 'W', '{', the opening of the first
     * section. An array shorter than three bytes throws ArrayIndexOutOfBoundsException.
     */
    private static boolean byteArrayIsValidKey(byte[] _arr){
        if((_arr[0] == 'W') && (_arr[1] == 'W') && (_arr[2] == '{')){
            return true;
        }
        return false;
    }
    
    
    public static byte[] readBinaryKeyFromFile(String _FileName) throws IOException, CouldNotReadValidKey {
        File myFile = new File(_FileName);
        // The buffer is sized from the file length cast to int.
        byte[] result = new byte[(int)myFile.length()];
        FileInputStream file = new FileInputStream(_FileName);
        try {
            file.read(result);
            if(! KeyFactory.byteArrayIsValidKey(result)){
                // The exception message carries the whole buffer decoded as a string.
                throw new CouldNotReadValidKey(new String(result));
            }
        }
        finally {
            file.close();
        }
        return result;
    }
    
    public static byte[] readBinaryKeyFromFile(String _FileName, String _passphrase) throws IOException, CouldNotReadValidKey {
        File myFile = new File(_FileName);
        byte[] crptKey = new byte[(int)myFile.length()];
        byte[] result = null;
        FileInputStream file = new FileInputStream(_FileName);
        
        try {
            file.read(crptKey);
            // The header check runs on the decrypted bytes, so a result that does not start with
            // 'WW{' is rejected with CouldNotReadValidKey.
            result = KeyCryptor.deCryptByPassphrase(crptKey, _passphrase);
            if(! KeyFactory.byteArrayIsValidKey(result)){
                throw new CouldNotReadValidKey(new String(result));
            }
        }
        finally {
            file.close();
        }
        
        return result;
    }
    
    public static byte[] readBinaryKeyFromBitmap(String _FileName) throws IOException, IllegalType, KeyException {
        // 150 and 255 match the offset, and the spread derived from a null passphrase, used by
        // generateBinaryKeyIntoBitmap.
        return readBinaryKeyFromBitmap(_FileName, 150, 255);
    }
    
    public static byte[] readBinaryKeyFromBitmap(String _FileName, int _offset, int _spread) throws IOException, IllegalType, KeyException {
        CryptBMP bmp = new CryptBMP();
        
        bmp.loadFromFile(_FileName);
        return bmp.readKeyFromImage(_offset, _spread);
    }
    
    /**
     * Maps the CRC32 value of the passphrase into 0..256 by integer division by 3 until it is at
     * most 256; for example, 1000 becomes 333 and then 111. Null maps to 255.
     */
    private static int getSpreadFrommPassphrase(String _passphrase){
        //spread aus der CRC32-Pruefsumme der Passphrase gewinnen
        if(_passphrase != null){
            CRC32 crc = new CRC32();
            long spread;
            
            // getBytes() uses the platform default charset, so the spread for non-ASCII
            // passphrases depends on that setting.
            crc.update(_passphrase.getBytes());
            spread = crc.getValue();
            while(spread > 256){
                spread = spread / 3;
            }
            return (int) spread;
        } else{
            return 255;
        }
    }
    
    /**
     * Reads with offset 150 and the spread derived from the passphrase, matching
     * generateCryptedBinaryKeyIntoBitmap, then decrypts the result with KeyCryptor.
     */
    public static byte[] readCryptedBinaryKeyFromBitmap(String _FileName, String _passphrase) throws IOException, IllegalType, KeyException {
        int spread = getSpreadFrommPassphrase(_passphrase);
        return KeyCryptor.deCryptByPassphrase(readBinaryKeyFromBitmap(_FileName, 150, spread), _passphrase);
    }
    
    /**
     * Same steps as readCryptedBinaryKeyFromBitmap, but on an image the caller has already loaded.
     */
    public static byte[] readCryptedBinaryKeyFromImage(CryptImage _img, String _passphrase) throws IOException, IllegalType, KeyException {
        int spread = getSpreadFrommPassphrase(_passphrase);
        return KeyCryptor.deCryptByPassphrase(_img.readKeyFromImage(150, spread), _passphrase);
    }
    
}
