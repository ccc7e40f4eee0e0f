/*
 * A SimplecryptException holding only a message, parent of CouldNotReadValidKey, so key errors
 * catch together.
 */
package de.calrovio.simplecrypt.exceptions;

public class KeyException extends SimplecryptException{
    
    private static final long serialVersionUID = -1822541932650148260L;
    
    public KeyException(String _msg){
        super(_msg);
    }
    
}
