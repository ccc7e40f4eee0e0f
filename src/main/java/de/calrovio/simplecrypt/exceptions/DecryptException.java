/*
 * A checked SimplecryptException that holds only a message and adds no state of its own.
 */
package de.calrovio.simplecrypt.exceptions;

public class DecryptException extends SimplecryptException{
    
    private static final long serialVersionUID = 4411826351230965107L;
    
    public DecryptException(String _msg){
        super(_msg);
    }
    
}
