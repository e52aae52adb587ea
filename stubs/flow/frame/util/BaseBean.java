// Stands in for flow.frame.util.BaseBean of the maker's flow.frame library, which no registry serves.
package flow.frame.util;

/** Base of the JSON beans. */
public class BaseBean {
}
