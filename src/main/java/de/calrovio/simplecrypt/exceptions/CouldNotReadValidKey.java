/*
 * A checked KeyException that holds only a message and adds no state of its own.
 */
package de.calrovio.simplecrypt.exceptions;

public class CouldNotReadValidKey extends KeyException{
    
    private static final long serialVersionUID = 5526173580918306427L;
    
    public CouldNotReadValidKey(String _msg){
        super(_msg);
    }
    
}
