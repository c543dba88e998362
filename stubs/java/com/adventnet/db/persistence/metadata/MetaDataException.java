// Stand-in for the persistence framework's MetaDataException (not served by any registry).
package com.adventnet.db.persistence.metadata;

public class MetaDataException extends Exception {

    public MetaDataException(String message) {
        super(message);
    }
}
