// Maven has no Android plugin here: this script, run by gmavenplus in generate-sources,
// 1. copies src/main/java, less the files listed in the pom's excluded.sources, to the compile root,
// 2. puts each AAR's classes (and its libs/*.jar) on the class path with the AAR's scope,
// 3. runs Debian's aapt over the app's and the libraries' resources into R,
// 4. writes the file that tells Robolectric where the manifest and the resources are.
import java.nio.file.FileSystems
import java.nio.file.Files
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

def base = project.basedir
def target = new File(project.build.directory)

def unzip(File zip, File dest) {
    new ZipFile(zip).withCloseable { z ->
        z.entries().each { e ->
            def f = new File(dest, e.name)
            if (e.directory) { f.mkdirs(); return }
            f.parentFile.mkdirs()
            f.withOutputStream { it << z.getInputStream(e) }
        }
    }
}

def srcOut = new File(project.build.sourceDirectory)
srcOut.deleteDir()
def srcIn = new File(base, 'src/main/java').toPath()
def excluded = (project.properties['excluded.sources'] ?: '').split(/\s+/).findAll { it }
        .collect { FileSystems.default.getPathMatcher('glob:' + it) }
Files.walk(srcIn).filter { Files.isRegularFile(it) }.each { f ->
    def rel = srcIn.relativize(f)
    if (excluded.any { it.matches(rel) }) return
    def out = srcOut.toPath().resolve(rel.toString())
    Files.createDirectories(out.parent)
    Files.copy(f, out)
}

def resDirs = []
def packages = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(target, "aar/${a.groupId}-${a.artifactId}-${a.version}")
    if (!new File(dir, 'AndroidManifest.xml').exists()) unzip(a.file, dir)
    def jar = new File(dir, 'classes.jar')
    def libs = new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') } ?: []
    if (libs) {
        def merged = new File(dir, 'merged.jar')
        if (!merged.exists()) {
            def seen = [] as Set
            new ZipOutputStream(merged.newOutputStream()).withCloseable { out ->
                ([jar] + libs).findAll { it.exists() }.each { part ->
                    new ZipFile(part).withCloseable { z ->
                        z.entries().findAll { !it.directory && seen.add(it.name) }.each { e ->
                            out.putNextEntry(new ZipEntry(e.name))
                            out << z.getInputStream(e)
                            out.closeEntry()
                        }
                    }
                }
            }
        }
        jar = merged
    }
    if (!jar.exists()) new ZipOutputStream(jar.newOutputStream()).close()
    a.file = jar
    a.artifactHandler.addedToClasspath = true
    def res = new File(dir, 'res')
    def rtxt = new File(dir, 'R.txt')
    if (res.isDirectory()) resDirs << res
    if (rtxt.exists() && rtxt.length() > 0) {
        packages << (new File(dir, 'AndroidManifest.xml').text =~ /package\s*=\s*"([^"]+)"/)[0][1]
    }
}

def rOut = new File(target, 'generated-sources/r')
def apkOut = new File(target, 'android')
rOut.mkdirs(); apkOut.mkdirs()
def manifest = new File(base, 'src/main/AndroidManifest.xml')
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest.path,
           '-I', project.properties['framework.res'], '-S', new File(base, 'src/main/res').path]
def assets = new File(base, 'src/main/assets')
if (assets.isDirectory()) cmd += ['-A', assets.path]
resDirs.each { cmd += ['-S', it.path] }
if (packages) cmd += ['--extra-packages', packages.unique().join(':')]
cmd += ['-J', rOut.path, '--output-text-symbols', apkOut.path, '-F', new File(apkOut, 'resources.ap_').path]
def proc = cmd.execute()
def out = new StringBuffer(), err = new StringBuffer()
proc.waitForProcessOutput(out, err)
if (proc.exitValue() != 0) throw new IllegalStateException("aapt failed:\n" + out + err)
project.addCompileSourceRoot(rOut.path)

def config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = """android_merged_manifest=${manifest.absolutePath}
android_resource_apk=${new File(apkOut, 'resources.ap_').absolutePath}
android_custom_package=com.norvano.czyp
"""
