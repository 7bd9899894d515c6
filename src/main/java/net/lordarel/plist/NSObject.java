/*
 * An empty abstract base with no members; it only gives the value types one Serializable
 * supertype.
 */
package net.lordarel.plist;

import java.io.Serializable;

/**
 * Base of the property list values that {@link PropertyListParser} builds: {@link NSDictionary},
 * {@link NSArray} and {@link NSString}.
 */
public abstract class NSObject implements Serializable {

	private static final long serialVersionUID = 1L;

}
