/*
 * Root checked exception built from a message only; DecryptException, EncryptExeption, IllegalType
 * and KeyException extend it directly.
 */
package de.calrovio.simplecrypt.exceptions;

public class SimplecryptException extends Exception{
    
    private static final long serialVersionUID = 3170245716630318651L;
    
    public SimplecryptException(String _msg){
        super(_msg);
    }
    
}
