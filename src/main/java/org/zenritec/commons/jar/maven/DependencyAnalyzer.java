/*
 * Lists the jars on a class loader's path by finding the META-INF/MANIFEST.MF resources, cutting
 * the jar file name out of each manifest's URL and splitting that name into artifactId and version
 * where it fits the pattern. A TreeSet sorts the names and drops duplicates before they are copied
 * into the returned list.
 */
package org.zenritec.commons.jar.maven;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/** Finds the Maven artifacts on the class path from their jars' names, artifactId-version.jar. */
public final class DependencyAnalyzer {

    /**
     * The lazy first group stops at the first hyphen followed by a digit, so "spring-core-5.3.1"
     * gives "spring-core" and "5.3.1"; a name with no such hyphen does not match.
     */
    private static final Pattern ARTIFACT = Pattern.compile("(.+?)-(\\d.*)");

    private DependencyAnalyzer() {
    }

    /** Each jar on the class path as artifactId:version, sorted. */
    public static List<String> analyze(ClassLoader classLoader) throws IOException {
        TreeSet<String> artifacts = new TreeSet<>();
        for (Resource manifest : new PathMatchingResourcePatternResolver(classLoader)
                .getResources("classpath*:META-INF/MANIFEST.MF")) {
            String url = manifest.getURL().toString();
            // A manifest in a plain directory has no ".jar!/" in its URL and is skipped; for
            // nested jars the last occurrence picks the innermost jar.
            int end = url.lastIndexOf(".jar!/");
            if (end > 0) {
                // Takes the text between the slash before the jar and ".jar", e.g.
                // "jar:file:/lib/foo-1.0.jar!/META-INF/MANIFEST.MF" gives "foo-1.0".
                String name = url.substring(url.lastIndexOf('/', end) + 1, end);
                Matcher matcher = ARTIFACT.matcher(name);
                // A name that does not match the pattern is kept whole.
                artifacts.add(matcher.matches() ? matcher.group(1) + ":" + matcher.group(2) : name);
            }
        }
        return new ArrayList<>(artifacts);
    }
}
