// Stand-in for the app's customised okdownload file strategy, which no registry serves: it keeps
// okdownload's own ProcessFileStrategy behaviour.
package com.liulishuo.okdownload.core.file;

public class CustomProcessFileStrategy extends ProcessFileStrategy {
}
