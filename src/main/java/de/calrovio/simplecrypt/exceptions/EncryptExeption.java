/*
 * A checked SimplecryptException that holds only a message and adds no state of its own.
 */
package de.calrovio.simplecrypt.exceptions;

public class EncryptExeption extends SimplecryptException{
    
    private static final long serialVersionUID = -6541187004722409322L;
    
    public EncryptExeption(String _msg){
        super(_msg);
    }
    
}
