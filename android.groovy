// AAR and Android-resource support for a plain Maven build, run by maven-scripting-plugin in `validate`.
// 1. Takes the <type>aar</type> dependencies out of the model and resolves what they bring the way Gradle does
//    (highest version wins, a POM's dependencyManagement is a constraint, the type in a POM does not matter).
//    AARs are unpacked to target/android/aar; their classes.jar and libs/*.jar go back in as system
//    dependencies, jars as ordinary ones at the chosen version (outside androidx Maven also resolves what
//    those bring, for what this reader of POMs skips: versions from parents or properties).
// 2. aapt (v1) over src/main/res and the AARs' res: R.java for the app and each library package, compiled
//    into target/classes, and target/android/resources.ap_ (+ assets) named in test_config.properties,
//    the file through which Robolectric finds the app's manifest and binary resources.
import org.apache.maven.artifact.versioning.ComparableVersion
import org.apache.maven.model.Dependency
import org.apache.maven.model.Exclusion
import java.util.zip.ZipFile

def out = new File(project.build.directory, 'android'), base = project.basedir
def localRepo = new File(project.projectBuildingRequest.localRepository.basedir)
def fetch = { String g, String a, String v, String ext -> // from the local repository, else the project's repositories
  def path = "${g.replace('.', '/')}/$a/$v/$a-$v.$ext", f = new File(localRepo, path), part = new File("${f}.part")
  for (r in project.remoteArtifactRepositories*.url) {
    if (f.file) break
    try { f.parentFile.mkdirs(); new URL("$r/$path").withInputStream { part.bytes = it.bytes }; part.renameTo(f) }
    catch (IOException ignored) { }
  }
  f.file ? f : null
}
def poms = [:]
def pom = { String g, String a, String v -> poms.computeIfAbsent(g + ':' + a + ':' + v) {
  def f = fetch(g, a, v, 'pom')
  if (!f) return [packaging: 'missing', deps: [], dm: []]
  def x = new groovy.xml.XmlSlurper().parse(f)
  def list = { nodes -> nodes.findAll { (it.scope.text() ?: 'compile') in ['compile', 'runtime'] &&
      it.optional.text() != 'true' && it.version.text() && !it.version.text().contains('$') }
    .collect { [it.groupId.text(), it.artifactId.text(), it.version.text().replaceAll(/[\[\]()]/, '').tokenize(',')[0]] } }
  [packaging: x.packaging.text() ?: 'jar', deps: list(x.dependencies.dependency), dm: list(x.dependencyManagement.dependencies.dependency)]
} }
def platform = project.dependencyManagement?.dependencies?.collect { [it.groupId, it.artifactId, it.version] } ?: []
def resolve = { roots -> // repeat until the selected versions stop changing
  def sel = [:]
  while (true) {
    def req = [:].withDefault { [] as Set }, cons = [:].withDefault { [] as Set }, seen = [] as Set, todo = roots.collect()
    platform.each { g, a, v -> cons[g + ':' + a] << v }
    roots.each { g, a, v -> req[g + ':' + a] << v }
    while (todo) {
      def (g, a, v) = todo.pop(); v = sel[g + ':' + a] ?: v
      if (!seen.add(g + ':' + a)) continue
      def p = pom(g, a, v)
      p.dm.each { dg, da, dv -> cons[dg + ':' + da] << dv }
      p.deps.each { d -> req[d[0] + ':' + d[1]] << d[2]; todo << d }
    }
    def next = req.collectEntries { k, vs -> [k, (vs + cons[k]).max { new ComparableVersion(it) }] }
    if (next == sel) return sel
    sel = next
  }
}
def aars = project.dependencies.findAll { it.type == 'aar' }
project.dependencies.removeAll(aars)
def declared = project.dependencies.collect { it.groupId + ':' + it.artifactId } as Set
def main = resolve(aars.findAll { it.scope != 'test' }.collect { [it.groupId, it.artifactId, it.version] })
def all = resolve(aars.collect { [it.groupId, it.artifactId, it.version] })
def libs = [], jars = 0
all.each { ga, v ->
  def (g, a) = ga.tokenize(':')
  def p = pom(g, a, v)
  if (p.packaging == 'missing') throw new IllegalStateException("no POM for $ga:$v")
  if (ga in declared) return
  if (p.packaging != 'aar') {
    def d = new Dependency(groupId: g, artifactId: a, version: v, scope: main[ga] ? 'compile' : 'test',
        type: p.packaging == 'pom' ? 'pom' : 'jar')
    if (g.startsWith('androidx.')) d.addExclusion(new Exclusion(groupId: '*', artifactId: '*'))
    project.dependencies << d; jars++
    return
  }
  def dir = new File(out, "aar/${g}_$a"), aar = fetch(g, a, v, 'aar')
  if (!aar) throw new IllegalStateException("no AAR for $ga:$v")
  dir.deleteDir()
  new ZipFile(aar).withCloseable { z ->
    z.entries().findAll { !it.directory && it.name ==~ /classes\.jar|libs\/.*\.jar|res\/.*|R\.txt|AndroidManifest\.xml/ }
      .each { def f = new File(dir, it.name); f.parentFile.mkdirs(); f.bytes = z.getInputStream(it).bytes }
  }
  libs << dir
  ([new File(dir, 'classes.jar')] + (new File(dir, 'libs').listFiles()?.toList() ?: [])).findAll { it.file }.each {
    project.dependencies << new Dependency(groupId: g, artifactId: it.name == 'classes.jar' ? a : "$a-$it.name",
        version: v, scope: 'system', systemPath: it.path)
  }
}
project.dependencyArtifacts = null // Maven resolved the old list before this goal: make it resolve again

// ---- resources. aapt v1 knows neither <id name=".."/> nor framework attributes newer than its framework-res.apk
def aapt = project.properties['android.aapt'] ?: 'aapt'
def framework = project.properties['android.framework'] ?: '/usr/share/android-framework-res/framework-res.apk'
def run = { List cmd ->
  def p = new ProcessBuilder(cmd*.toString()).redirectErrorStream(true).start(), o = p.inputStream.text
  if (p.waitFor()) throw new IllegalStateException("${cmd.join(' ')}\n$o")
  o
}
def fwAttrs = (run([aapt, 'dump', 'resources', framework]) =~ /android:attr\/(\w+):/).collect { it[1] } as Set
def manifest = new File(base, 'src/main/AndroidManifest.xml'), gen = new File(out, 'r'), apk = new File(out, 'resources.ap_')
def cmd = [aapt, 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest, '-I', framework, '-J', gen, '-F', apk,
           '-S', new File(base, 'src/main/res')]
def packages = [] as Set, dropped = [] as Set
libs.each { dir ->
  if (new File(dir, 'R.txt').size() > 0) packages << (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
  def res = new File(dir, 'res')
  if (!res.directory) return
  res.eachFileRecurse { f ->
    if (f.name.endsWith('.xml') && f.parentFile.name.startsWith('values')) f.text = f.text
        .replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
        .replaceAll(/<attr name="android:(\w+)"\s*\/>|<item name="android:(\w+)">[^<]*<\/item>/) { m, x, y ->
          if ((x ?: y) in fwAttrs) return m; dropped << (x ?: y); '' }
  }
  cmd += ['-S', res]
}
if (new File(base, 'src/main/assets').directory) cmd += ['-A', new File(base, 'src/main/assets')]
if (packages) cmd += ['--extra-packages', packages.join(':')]
gen.deleteDir(); gen.mkdirs()
run(cmd)
def sources = []
gen.eachFileRecurse { f -> if (f.name == 'R.java') { // R.styleable.S_android_X of a dropped X = its twin S_X (lStar)
  dropped.each { x -> f.text = f.text.replaceAll(/(public static final int (\w+)_$x\s*=\s*(\d+);)/) { m, l, s, i ->
    s.endsWith('_android') ? l : "$l public static final int ${s}_android_$x=$i;" } }
  sources << f.path } }
new File(project.build.outputDirectory).mkdirs()
if (javax.tools.ToolProvider.systemJavaCompiler.run(null, null, null,
    *(['-nowarn', '-proc:none', '--release', '8', '-d', project.build.outputDirectory] + sources))) throw new IllegalStateException('javac R.java')
def cfg = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
cfg.text = """android_merged_manifest=$manifest
android_resource_apk=$apk
android_custom_package=${(manifest.text =~ /package="([^"]+)"/)[0][1]}
"""
log.info("android: ${libs.size()} AARs unpacked, $jars jars added, R for ${packages.size() + 1} packages, $apk")
