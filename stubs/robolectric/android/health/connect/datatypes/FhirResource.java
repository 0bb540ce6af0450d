// Stand-in for the platform's android.health.connect.datatypes.FhirResource (Android 16's medical-records API, part of
// the Health Connect stand-in): Robolectric's SDK 35 lacks the class, and connect-client's FhirResource builds one.
// Only the members it calls.
package android.health.connect.datatypes;

public final class FhirResource {
    private final int type;
    private final String id;
    private final String data;

    private FhirResource(int type, String id, String data) {
        this.type = type;
        this.id = id;
        this.data = data;
    }

    public static final class Builder {
        private final int type;
        private final String id;
        private final String data;

        public Builder(int type, String id, String data) {
            this.type = type;
            this.id = id;
            this.data = data;
        }

        public FhirResource build() {
            return new FhirResource(type, id, data);
        }
    }
}
