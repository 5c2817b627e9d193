package android.databinding;

/**
 * Written by hand in place of the interface a Gradle data-binding build generates per app. The
 * app's layouts use no instance binding adapters, so it declares no getters.
 */
public interface DataBindingComponent {
}
