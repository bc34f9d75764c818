// Stand-in for a support-library annotation under a scrambled name, which support-annotations 28.0.0 does not
// have: a marker on methods and parameters that changes nothing.
package android.support.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.PARAMETER})
public @interface ae {
}
