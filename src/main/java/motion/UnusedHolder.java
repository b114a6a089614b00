/*
 * Declares an empty final class with no fields or methods.
 */
package motion;

final public class UnusedHolder {
}
