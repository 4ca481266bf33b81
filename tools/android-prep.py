#!/usr/bin/env python3
"""Build step run by Maven (exec-maven-plugin, generate-sources) - replaces what AGP does:
 1. unpacks every resolved AAR (list from dependency:list): classes.jar + libs/*.jar go to
    target/classes (compile/runtime scope) or target/test-classes (test scope), so Maven's
    ordinary compile and test class paths see them;
 2. copies each AAR's res/ and patches it so Debian's aapt (v1, framework-res API 29) accepts it:
    drops android: attributes/items that framework-res 29 does not define (lStar, ...);
 3. merges the manifests (app + <application> children of each library manifest);
 4. runs aapt once over app res + all library res -> resource apk, R.txt, app R.java;
 5. writes one R.java per library package from the AAR's R.txt with the ids of the merged R.txt;
 6. writes com/android/tools/test_config.properties for Robolectric into target/test-classes.
Step 0: copies the Kotlin sources of src/main/java and stubs/ into target/main-src, leaving out
stubs/host (host pieces that tests and the start example register; compiled with the tests) and
the files of pom.xml's exclusion list (whitespace-separated paths, 4th argument).
Usage: android-prep.py <basedir> <builddir> <app-package> [excluded files]
"""
import os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

base, build, app_pkg = sys.argv[1:4]
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
AND = "http://schemas.android.com/apk/res/android"
out = os.path.join(build, "android")
classes = os.path.join(build, "classes")
test_classes = os.path.join(build, "test-classes")
gen = os.path.join(build, "generated-sources", "r")
log = open(os.path.join(out, "prep.log"), "w")

# ---------------------------------------------------------------- 0. main sources minus the exclusion list
excluded = set(sys.argv[4].split()) if len(sys.argv) > 4 else set()
main_src = os.path.join(build, "main-src")
shutil.rmtree(main_src, ignore_errors=True)
for root in ("src/main/java", "stubs"):
    for dirpath, _, names in os.walk(os.path.join(base, root)):
        for n in names:
            rel = os.path.relpath(os.path.join(dirpath, n), base)
            if n.endswith((".kt", ".java")) and rel not in excluded and not rel.startswith("stubs/host/"):
                dest = os.path.join(main_src, os.path.relpath(rel, root))
                os.makedirs(os.path.dirname(dest), exist_ok=True)
                shutil.copy(os.path.join(base, rel), dest)


def say(*a):
    print(*a, file=log)


# ---------------------------------------------------------------- 1. AARs
aars = []  # (name, scope, path)
for line in open(os.path.join(out, "deps.txt")):
    line = line.strip()
    m = re.match(r"([^:\s]+):([^:]+):aar:([^:]+):(\w+):(/\S+?\.aar)", line)
    if m:
        g, a, v, scope, path = m.groups()
        aars.append((f"{g}_{a}", scope, path))
say(f"{len(aars)} aars")

services = {}


def unpack_jar(data_or_path, dest):
    with zipfile.ZipFile(data_or_path) as z:
        for n in z.namelist():
            if n.endswith("/") or n == "META-INF/MANIFEST.MF" or n.endswith("module-info.class") or n.startswith("META-INF/versions/"):
                continue
            if n.startswith("META-INF/services/"):
                services.setdefault((dest, n), []).append(z.read(n).decode())
                continue
            t = os.path.join(dest, n)
            os.makedirs(os.path.dirname(t), exist_ok=True)
            with open(t, "wb") as f:
                f.write(z.read(n))


import io
libs = []  # (name, dir, package)
for name, scope, path in aars:
    d = os.path.join(out, "aar", name)
    shutil.rmtree(d, ignore_errors=True)
    os.makedirs(d)
    dest = test_classes if scope == "test" else classes
    with zipfile.ZipFile(path) as z:
        for n in z.namelist():
            if n.endswith("/"):
                continue
            if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar")):
                unpack_jar(io.BytesIO(z.read(n)), dest)
            elif n.startswith(("res/", "assets/")) or n in ("AndroidManifest.xml", "R.txt"):
                t = os.path.join(d, n)
                os.makedirs(os.path.dirname(t), exist_ok=True)
                with open(t, "wb") as f:
                    f.write(z.read(n))
    pkg = ET.parse(os.path.join(d, "AndroidManifest.xml")).getroot().get("package")
    libs.append((name, d, pkg, scope))
for (dest, n), parts in services.items():
    t = os.path.join(dest, n)
    os.makedirs(os.path.dirname(t), exist_ok=True)
    with open(t, "w") as f:
        f.write("\n".join(p.strip() for p in parts) + "\n")

# ---------------------------------------------------------------- 2. patch library res for framework-res 29
fw_cache = os.path.join(out, "framework-attrs.txt")
if not os.path.exists(fw_cache):
    dump = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True).stdout
    names = sorted(set(re.findall(r"spec resource 0x[0-9a-f]+ android:(\w+/[\w.]+):", dump)))
    open(fw_cache, "w").write("\n".join(names))
fw = set(open(fw_cache).read().split())
fw_attrs = {n.split("/", 1)[1] for n in fw if n.startswith("attr/")}

removed = []
item_re = re.compile(r'<item\s+name="android:(\w+)"[^>]*?(?:/>|>.*?</item>)', re.S)
attr_re = re.compile(r'<attr\s+name="android:(\w+)"[^>]*?(?:/>|>.*?</attr>)', re.S)
xmlattr_re = re.compile(r'\s+android:(\w+)="[^"]*"')
ref_re = re.compile(r'[?@]android:(?:attr/)?(\w+)')


def patch(path):
    s = open(path, encoding="utf-8").read()
    o = s

    def drop(m):
        if m.group(1) in fw_attrs:
            return m.group(0)
        removed.append((path, m.group(1)))
        return ""
    s = item_re.sub(drop, s)
    s = attr_re.sub(drop, s)
    s = xmlattr_re.sub(drop, s)
    if s != o:
        open(path, "w", encoding="utf-8").write(s)


macro_re = re.compile(r'<macro\s+name="(\w+)"\s*>(.*?)</macro>', re.S)
macros = {}
res_dirs, xml_files = [], []
for name, d, pkg, scope in libs:
    r = os.path.join(d, "res")
    if os.path.isdir(r) and any(os.scandir(r)):
        res_dirs.append(r)
        for q in os.listdir(r):  # framework-res is API 29: drop resource dirs qualified for API 30+
            m = re.search(r"-v(\d+)$", q)
            if m and int(m.group(1)) > 29:
                shutil.rmtree(os.path.join(r, q))
                say(f"dropped {name}/res/{q}")
        for root, _, files in os.walk(r):
            xml_files += [os.path.join(root, f) for f in files if f.endswith(".xml")]
for p in xml_files:  # aapt2-only <macro>: collect, expand @macro/x references, drop definitions
    s = open(p, encoding="utf-8").read()
    if "<macro" in s:
        macros.update((m.group(1), m.group(2).strip()) for m in macro_re.finditer(s))
        open(p, "w", encoding="utf-8").write(macro_re.sub("", s))
for p in xml_files:
    s = open(p, encoding="utf-8").read()
    o = s
    for _ in range(5):
        if "@macro/" not in s:
            break
        s = re.sub(r"@macro/(\w+)", lambda m: macros[m.group(1)], s)
    if "/layout" in p:
        s = s.replace('"@id/', '"@+id/')                                          # aapt1: no forward @id refs
    s = re.sub(r'<dimen\s+name="(\w+)">([\d.]+%p?)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', s)  # aapt1: no % in <dimen>
    s = re.sub(r'<id\s+name="(\w+)"\s*/>', r'<item name="\1" type="id"/>', s)   # aapt2-only <id> tag
    s = re.sub(r'(<attr\s+)format="[^"]*"\s+(name="android:)', r'\1\2', s)         # format on android: attr
    s = re.sub(r'(<attr\s+name="android:\w+")\s+format="[^"]*"', r'\1', s)
    if s != o:
        open(p, "w", encoding="utf-8").write(s)
    patch(p)
say(f"expanded {len(macros)} macros")
for p, a in removed:
    say("removed android:%s from %s" % (a, os.path.relpath(p, out)))

# ---------------------------------------------------------------- 3. merged manifest
ET.register_namespace("android", AND)
ET.register_namespace("tools", "http://schemas.android.com/tools")
app_manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")
mt = ET.parse(app_manifest)
app_el = mt.getroot().find("application")
N = "{%s}name" % AND
by_name = {c.get(N): c for c in app_el}
for name, d, pkg, scope in libs:
    lm = ET.parse(os.path.join(d, "AndroidManifest.xml")).getroot()
    la = lm.find("application")
    if la is None:
        continue
    for c in la:
        if c.tag not in ("activity", "provider", "service", "receiver", "activity-alias"):
            continue
        txt = ET.tostring(c, encoding="unicode").replace("${applicationId}", app_pkg)
        c = ET.fromstring(txt)
        n = c.get(N)
        if n and n.startswith("."):
            c.set(N, pkg + n)
            n = pkg + n
        if n in by_name:  # e.g. androidx.startup.InitializationProvider: union of meta-data
            have = {x.get(N) for x in by_name[n]}
            for x in c:
                if x.get(N) not in have:
                    by_name[n].append(x)
        else:
            app_el.append(c)
            by_name[n] = c
merged_manifest = os.path.join(out, "AndroidManifest.xml")
mt.write(merged_manifest, encoding="utf-8", xml_declaration=True)

# ---------------------------------------------------------------- 4. aapt
assets = os.path.join(out, "assets")
shutil.rmtree(assets, ignore_errors=True)
os.makedirs(assets)
for _, d, _, _ in libs:
    if os.path.isdir(os.path.join(d, "assets")):
        shutil.copytree(os.path.join(d, "assets"), assets, dirs_exist_ok=True)
if os.path.isdir(os.path.join(base, "src", "main", "assets")):
    shutil.copytree(os.path.join(base, "src", "main", "assets"), assets, dirs_exist_ok=True)
aapt_gen = os.path.join(out, "aapt-gen")
shutil.rmtree(aapt_gen, ignore_errors=True)
os.makedirs(aapt_gen)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
       "--min-sdk-version", "24", "--target-sdk-version", "34",
       "-M", merged_manifest, "-I", FRAMEWORK,
       "-S", os.path.join(base, "src", "main", "res")]
for r in res_dirs:
    cmd += ["-S", r]
cmd += ["-A", assets, "-J", aapt_gen, "--output-text-symbols", out,
        "-F", os.path.join(out, "resources.ap_")]
open(os.path.join(out, "aapt-cmd.txt"), "w").write(" ".join(cmd) + "\n")
p = subprocess.run(cmd, capture_output=True, text=True)
say(p.stdout, p.stderr)
if p.returncode != 0:
    sys.stderr.write(p.stderr[-20000:])
    sys.exit("aapt failed (full command in target/android/aapt-cmd.txt)")

# ---------------------------------------------------------------- 5. R classes
shutil.rmtree(gen, ignore_errors=True)
shutil.copytree(aapt_gen, gen)
merged = {}
for line in open(os.path.join(out, "R.txt")):
    m = re.match(r"(int\[\]|int) (\w+) (\w+) (.*)", line.strip())
    if m:
        merged[(m.group(2), m.group(3))] = (m.group(1), m.group(4))
by_pkg = {}
for name, d, pkg, scope in libs:
    rtxt = os.path.join(d, "R.txt")
    if pkg == app_pkg or not os.path.exists(rtxt) or os.path.getsize(rtxt) == 0:
        continue
    types = by_pkg.setdefault(pkg, {})  # several AARs may share one package: union of their symbols
    for line in open(rtxt):
        m = re.match(r"(int\[\]|int) (\w+) (\w+) ", line.strip() + " ")
        if m and (m.group(2), m.group(3)) in merged:
            types.setdefault(m.group(2), {})[m.group(3)] = merged[(m.group(2), m.group(3))]
for pkg, types in by_pkg.items():
    src = [f"package {pkg};\n\npublic final class R {{\n  private R() {{}}\n"]
    for t, fields in sorted(types.items()):
        src.append(f"  public static final class {t} {{\n    private {t}() {{}}\n")
        for fname, (jt, val) in sorted(fields.items()):
            if jt == "int[]":
                src.append(f"    public static final int[] {fname} = {{ {val.strip('{} ')} }};\n")
            else:
                src.append(f"    public static final int {fname} = {val};\n")
        src.append("  }\n")
    src.append("}\n")
    pd = os.path.join(gen, *pkg.split("."))
    os.makedirs(pd, exist_ok=True)
    open(os.path.join(pd, "R.java"), "w").write("".join(src))
done_pkgs = set(by_pkg) | {app_pkg}
say("R classes for: " + " ".join(sorted(done_pkgs)))

# ---------------------------------------------------------------- 6. Robolectric build-system config
cfg_dir = os.path.join(test_classes, "com", "android", "tools")
os.makedirs(cfg_dir, exist_ok=True)
with open(os.path.join(cfg_dir, "test_config.properties"), "w") as f:
    f.write(f"android_merged_manifest={merged_manifest}\n")
    f.write(f"android_merged_resources={os.path.join(base, 'src', 'main', 'res')}\n")
    f.write(f"android_merged_assets={assets}\n")
    f.write(f"android_resource_apk={os.path.join(out, 'resources.ap_')}\n")
    f.write(f"android_custom_package={app_pkg}\n")
print(f"android-prep: {len(aars)} AARs, {len(res_dirs)} res dirs, {len(done_pkgs)} R packages, "
      f"{len(removed)} unsupported android: attrs dropped (see target/android/prep.log)")
