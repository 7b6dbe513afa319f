/*
 * Finds a transcoder for a source and target class: identity when the target already covers the
 * source, otherwise the first registered entry that matches, otherwise an
 * IllegalArgumentException. Entries keep registration order, duplicates included, and every public
 * method locks on the registry.
 */
package app.transcode;

import java.util.ArrayList;
import java.util.List;

public class TranscoderRegistry {

    private final List<Entry<?, ?>> entries = new ArrayList<>();

    public synchronized <Z, R> ResourceTranscoder<Z, R> get(Class<Z> dataClass,
                                                            Class<R> resourceClass) {
        // When the data class is already a subtype of the resource class no conversion is needed,
        // so asking for Bitmap to Object returns the shared UnitTranscoder.
        if (resourceClass.isAssignableFrom(dataClass)) {
            return (ResourceTranscoder<Z, R>) UnitTranscoder.get();
        }

        // Registration order decides ties, so an earlier, broader entry wins over a later one.
        for (Entry<?, ?> entry : entries) {
            if (entry.matches(dataClass, resourceClass)) {
                return (ResourceTranscoder<Z, R>) entry.transcoder;
            }
        }

        throw new IllegalArgumentException("No transcoder registered to transcode from " + dataClass
                + " to " + resourceClass);
    }

    public synchronized <Z, R> List<Class<R>> getTranscodeClasses(Class<Z> dataClass,
                                                                  Class<R> resourceClass) {
        List<Class<R>> transcodeClasses = new ArrayList<>();

        if (resourceClass.isAssignableFrom(dataClass)) {
            transcodeClasses.add(resourceClass);
            return transcodeClasses;
        }

        for (Entry<?, ?> entry : entries) {
            if (entry.matches(dataClass, resourceClass)) {
                // Adds the requested resourceClass once per matching entry, so two matching
                // registrations give a list holding it twice, and no match gives an empty list.
                transcodeClasses.add(resourceClass);
            }
        }
        return transcodeClasses;
    }

    public synchronized <Z, R> void register(
            Class<Z> dataClass,
            Class<R> resourceClass,
            ResourceTranscoder<Z, R> transcoder) {
        entries.add(new Entry<>(dataClass, resourceClass, transcoder));
    }

    private static final class Entry<Z, R> {

        private final Class<Z> dataClass;

        private final Class<R> resourceClass;

        final ResourceTranscoder<Z, R> transcoder;

        Entry(Class<Z> dataClass, Class<R> resourceClass, ResourceTranscoder<Z, R> transcoder) {
            this.dataClass = dataClass;
            this.resourceClass = resourceClass;
            this.transcoder = transcoder;
        }

        /**
         * Requested data may be narrower and the requested result wider than registered: an entry
         * for Drawable to BitmapDrawable matches a request for BitmapDrawable to Drawable.
         */
        public boolean matches(Class<?> dataClass, Class<?> resourceClass) {
            return this.dataClass.isAssignableFrom(dataClass)
                    && resourceClass.isAssignableFrom(this.resourceClass);
        }
    }
}
