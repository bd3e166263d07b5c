// Stand-in for the Android support library's annotation: the lowest API level the element needs.
package android.support.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface RequiresApi {
    /**
     * Unlike the library's, this has no value() element and no default, so write api = N.
     */
    int api();
}
