/*
 * Declares a type that supplies its ActivityResultRegistry on request.
 */
package activity.result;

public interface ActivityResultRegistryOwner {
    ActivityResultRegistry getActivityResultRegistry();
}
