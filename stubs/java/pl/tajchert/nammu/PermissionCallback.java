// Stand-in for the Nammu library's PermissionCallback (pl.tajchert:nammu is not served by any
// registry): what MainActivity implements.
package pl.tajchert.nammu;

public interface PermissionCallback {

    void permissionGranted();

    void permissionRefused();
}
