// Stand-in for the platform's android.health.connect.datatypes.FhirVersion (Android 16's medical-records API, part of
// the Health Connect stand-in): Robolectric's SDK 35 lacks the class, and connect-client's FhirVersion builds one.
// Only the member it calls.
package android.health.connect.datatypes;

public final class FhirVersion {
    private final String version;

    private FhirVersion(String version) {
        this.version = version;
    }

    public static FhirVersion parseFhirVersion(String fhirVersionString) {
        return new FhirVersion(fhirVersionString);
    }
}
