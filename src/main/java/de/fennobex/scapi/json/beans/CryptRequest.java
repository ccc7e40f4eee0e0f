package de.fennobex.scapi.json.beans;

/**
 * Parent of the requests that carry text or binary data to be crypted.
 */
public class CryptRequest extends JSONBean{
}
