/*
 * Declares an abstract subclass of t_2 that adds no members of its own.
 */
package J1;

import G.t_2;

public abstract class b extends t_2 {
}
