/*
 * Parses a binary key into a BinaryCryptor. newCrytor walks the key block by block. For each
 * block, readRotor uses expect to demand a marker at an exact place and find to search forward for
 * the next one, and turns the bytes between them into a clear alphabet, an encoded alphabet, a
 * start position and a notch list, in that order. Malformed markers, alphabets and numbers surface
 * as CouldNotReadValidKey, carrying the byte position where reading went wrong.
 */
package de.calrovio.simplecrypt.factory;

import de.calrovio.simplecrypt.BinaryCryptor;
import de.calrovio.simplecrypt.exceptions.CouldNotReadValidKey;
import de.calrovio.simplecrypt.parts.Rotor;
import de.calrovio.simplecrypt.tools.ByteArrayTool;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Builds cryptors from the binary keys of KeyFactory. A key is one or more rotor blocks
 * WW{CC[clear]CCEE[encoded]EESS[start]SSKK[notches]KK}WW.
 */
public class CryptorFactory{
    
    /**
     * Each marker is six ASCII characters. ENCODED_START ends the clear alphabet, and
     * POSITION_START must follow the encoded one directly.
     */
    private static final String ROTOR_START = "WW{CC[";
    private static final String ENCODED_START = "]CCEE[";
    private static final String POSITION_START = "]EESS[";
    private static final String NOTCHES_START = "]SSKK[";
    private static final String ROTOR_END = "]KK}WW";
    
    /**
     * @return a BinaryCryptor with the key's rotors in key order
     * @throws CouldNotReadValidKey if the bytes are not such a key
     */
    public static BinaryCryptor newCrytor(byte[] _key) throws CouldNotReadValidKey{
        BinaryCryptor result = new BinaryCryptor();
        int pos = 0;
        
        // An empty key would skip the loop and give a cryptor with no rotors, so it is rejected
        // before parsing.
        if(_key.length == 0){
            throw new CouldNotReadValidKey("Key is empty");
        }
        try{
            // Blocks must follow each other with nothing between or after them: any leftover byte
            // that does not begin ROTOR_START makes expect throw.
            while(pos < _key.length){
                pos = readRotor(_key, pos, result);
            }
        } catch(NumberFormatException e){
            throw new CouldNotReadValidKey("Invalid number in rotor at " + pos);
        }
        return result;
    }
    
    /**
     * Reads the rotor block at _pos into _cryptor.
     * @return the position behind the block
     */
    private static int readRotor(byte[] _key, int _pos, BinaryCryptor _cryptor) throws CouldNotReadValidKey{
        int pos = expect(_key, _pos, ROTOR_START);
        // Only the clear alphabet is found by searching. The encoded one is then taken by that
        // length, so its bytes are never mistaken for a marker.
        int end = find(_key, pos, ENCODED_START);
        int[] clear = toSymbols(Arrays.copyOfRange(_key, pos, end));
        pos = end + ENCODED_START.length();
        // Math.min clamps the range to the key end: a clear alphabet of 256 with only 200 bytes
        // left gives 200 encoded symbols, which fail the permutation check instead of reading out
        // of range.
        int[] encoded = toSymbols(Arrays.copyOfRange(_key, pos, Math.min(pos + clear.length, _key.length)));
        
        // Sorted copies compare the alphabets as multisets while the originals keep key order for
        // the Rotor: ABC against CAB passes, ABC against CAA does not.
        int[] sortedClear = clear.clone();
        int[] sortedEncoded = encoded.clone();
        Arrays.sort(sortedClear);
        Arrays.sort(sortedEncoded);
        // An empty clear alphabet is rejected too, since the Rotor takes positions modulo the
        // alphabet length.
        if(clear.length == 0 || ! Arrays.equals(sortedClear, sortedEncoded)){
            throw new CouldNotReadValidKey("Encoded alphabet is no permutation of the clear one at " + _pos);
        }
        
        // Checking POSITION_START right behind the encoded alphabet catches encoded alphabets that
        // are longer or shorter than the clear one.
        pos = expect(_key, pos + clear.length, POSITION_START);
        end = find(_key, pos, NOTCHES_START);
        // The text between the markers must be a decimal int such as "12"; an empty or non-numeric
        // text throws NumberFormatException, which newCrytor converts.
        int startPos = Integer.parseInt(new String(_key, pos, end - pos, StandardCharsets.US_ASCII));
        pos = end + NOTCHES_START.length();
        end = find(_key, pos, ROTOR_END);
        // Notches are comma-separated decimals, so "3,7,12" gives {3, 7, 12}; an empty list splits
        // to one empty string and fails parsing.
        int[] notches = Arrays.stream(new String(_key, pos, end - pos, StandardCharsets.US_ASCII).split(","))
                .mapToInt(Integer::parseInt).toArray();
        
        _cryptor.putRotor(new Rotor(clear, encoded, startPos, notches));
        // The returned position lies just past ROTOR_END, where the next block's ROTOR_START must
        // begin.
        return end + ROTOR_END.length();
    }
    
    private static int expect(byte[] _key, int _pos, String _marker) throws CouldNotReadValidKey{
        // equalsAt returns false when the marker would run past the array, so a key cut short
        // inside a marker throws here rather than out of range.
        if(! ByteArrayTool.equalsAt(_key, _pos, _marker.getBytes())){
            throw new CouldNotReadValidKey("Expected " + _marker + " at " + _pos);
        }
        return _pos + _marker.length();
    }
    
    private static int find(byte[] _key, int _from, String _marker) throws CouldNotReadValidKey{
        byte[] marker = _marker.getBytes();
        // The bound stops where the marker no longer fits; the first match at or after _from wins.
        for(int i = _from; i <= _key.length - marker.length; i++){
            if(ByteArrayTool.equalsAt(_key, i, marker)){
                return i;
            }
        }
        throw new CouldNotReadValidKey("Missing " + _marker + " behind " + _from);
    }
    
    private static int[] toSymbols(byte[] _bytes){
        int[] result = new int[_bytes.length];
        for(int i = 0; i < _bytes.length; i++){
            // Masking maps the signed byte to 0..255, e.g. (byte) -1 becomes 255, matching the
            // unsigned symbols BinaryCryptor codes.
            result[i] = _bytes[i] & 0xFF;
        }
        return result;
    }
    
}
