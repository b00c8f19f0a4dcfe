#!/usr/bin/env python3
"""Android side of the Maven build (run by exec-maven-plugin in generate-sources).

1. Unpacks the AARs that maven-dependency-plugin copied to target/aar/{main,test}
   into target/aars/<name>/, and extracts each classes.jar (and libs/*.jar) into
   target/classes (test-only AARs, e.g. androidx.test:monitor: target/test-classes),
   which kotlinc, javac and surefire all have on their class paths.
2. Copies src/main/res and every AAR's res/ to target/android/res/, rewriting the
   aapt2-era forms Debian's aapt (1) rejects, and runs aapt: R.java for the app
   package(s) and every library package with resources -> target/generated-sources/r,
   resource APK -> target/android/resources.ap_.
3. Writes target/android/config/com/android/tools/test_config.properties, which
   Robolectric reads from the test class path.
"""
import argparse, glob, hashlib, os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
AAPT = "aapt"
SKIP_ENTRY = re.compile(r"^(META-INF/(MANIFEST\.MF|[^/]+\.(SF|RSA|DSA|EC))|(.*/)?module-info\.class|META-INF/versions/.*)$")


def log(msg):
    print("[android_res] " + msg, flush=True)


def read_manifest_package(text):
    m = re.search(r'<manifest\b[^>]*?\spackage\s*=\s*"([^"]+)"', text, re.S)
    return m.group(1) if m else None


def extract_jar(jar, dest, written):
    with zipfile.ZipFile(jar) as z:
        for info in z.infolist():
            if info.is_dir() or SKIP_ENTRY.match(info.filename):
                continue
            out = os.path.join(dest, info.filename)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with z.open(info) as src, open(out, "wb") as dst:
                shutil.copyfileobj(src, dst)
            written.append(out)


def unpack_aar(aar, unpack_root, classes_dir, written):
    name = os.path.basename(aar)[:-4]
    dest = os.path.join(unpack_root, name)
    with zipfile.ZipFile(aar) as z:
        z.extractall(dest)
    jars = [os.path.join(dest, "classes.jar")] + sorted(glob.glob(os.path.join(dest, "libs", "*.jar")))
    for j in jars:
        if os.path.isfile(j):
            extract_jar(j, classes_dir, written)
    return name, dest


# ---------------------------------------------------------------- sanitizing

class Sanitizer:
    def __init__(self, fw_attrs):
        self.fw_attrs = fw_attrs  # names of android:attr/* that framework-res.apk knows

    def unknown_android_attr(self, name):
        return name not in self.fw_attrs

    def values(self, text):
        # <id name="x"/>  ->  <item type="id" name="x"/>
        text = re.sub(r"<id(\s[^>]*?)/>", r'<item type="id"\1/>', text)
        text = re.sub(r"<id(\s[^>]*?)>\s*</id>", r'<item type="id"\1/>', text)
        # <attr name="android:foo" format="..."/> : drop format; drop unknown framework attrs entirely
        def fix_attr(m):
            tag = m.group(0)
            an = re.search(r'name="android:([^"]+)"', tag).group(1)
            if self.unknown_android_attr(an):
                return ""
            return re.sub(r'\sformat="[^"]*"', "", tag)
        text = re.sub(r'<attr\s+[^>]*name="android:[^"]+"[^>]*/>', fix_attr, text)
        # style items for framework attrs that this framework-res does not know
        def fix_item(m):
            an = m.group(1)
            return "" if self.unknown_android_attr(an) else m.group(0)
        text = re.sub(r'<item\s+name="android:([A-Za-z0-9_]+)"[^>]*?(?:/>|>.*?</item>)', fix_item, text, flags=re.S)
        # percentage dimens ("50%") are fractions for aapt 1
        text = re.sub(r'<dimen(\s+name="[^"]+")\s*>\s*([-0-9.]+%p?)\s*</dimen>',
                      r'<item\1 type="dimen" format="fraction">\2</item>', text)
        return text

    def xml(self, text, is_layout):
        if is_layout:
            text = re.sub(r'"@id/', '"@+id/', text)
        # android:foo="..." attributes unknown to this framework-res
        def fix(m):
            return "" if self.unknown_android_attr(m.group(1)) else m.group(0)
        text = re.sub(r'\s+android:([A-Za-z0-9_]+)\s*=\s*"[^"]*"', fix, text)
        return text

    def copy_res(self, src, dst):
        for d in sorted(os.listdir(src)):
            sd = os.path.join(src, d)
            if not os.path.isdir(sd):
                continue
            if re.search(r"-v3\d(-|$)", d):  # API 30+ only folders
                continue
            dd = os.path.join(dst, d)
            os.makedirs(dd, exist_ok=True)
            kind = d.split("-")[0]
            for f in os.listdir(sd):
                sf, df = os.path.join(sd, f), os.path.join(dd, f)
                if os.path.isdir(sf):
                    continue
                if f.endswith(".xml") and kind != "raw":
                    with open(sf, encoding="utf-8") as fh:
                        text = fh.read()
                    text = self.values(text) if kind == "values" else self.xml(text, kind == "layout")
                    with open(df, "w", encoding="utf-8") as fh:
                        fh.write(text)
                else:
                    shutil.copyfile(sf, df)


def framework_attrs():
    out = subprocess.run([AAPT, "dump", "resources", FRAMEWORK], capture_output=True, text=True, check=True).stdout
    return set(re.findall(r"spec resource 0x[0-9a-f]+ android:attr/([A-Za-z0-9_]+)", out))


def merged_manifest(src, dst, package):
    with open(src, encoding="utf-8") as fh:
        text = fh.read()
    text = text.replace("${applicationId}", package)
    if read_manifest_package(text) is None:
        text = re.sub(r"<manifest\b", '<manifest package="%s"' % package, text, count=1)
    text = re.sub(r'\s+tools:[A-Za-z]+\s*=\s*"[^"]*"', "", text)
    os.makedirs(os.path.dirname(dst), exist_ok=True)
    with open(dst, "w", encoding="utf-8") as fh:
        fh.write(text)
    return read_manifest_package(text)


def fingerprint(paths):
    h = hashlib.sha1()
    for p in paths:
        for root, dirs, files in os.walk(p) if os.path.isdir(p) else [(os.path.dirname(p), [], [os.path.basename(p)])]:
            dirs.sort()
            for f in sorted(files):
                fp = os.path.join(root, f)
                if os.path.exists(fp):
                    st = os.stat(fp)
                    h.update(("%s %d %d\n" % (fp, st.st_size, int(st.st_mtime))).encode())
    return h.hexdigest()


def build(args, main_aars, test_only):
    base, target = args.basedir, args.target
    classes, test_classes = os.path.join(target, "classes"), os.path.join(target, "test-classes")
    android = os.path.join(target, "android")
    gen_r = os.path.join(target, "generated-sources", "r")
    manifest_src = os.path.join(base, "src", "main", "AndroidManifest.xml")
    app_res = os.path.join(base, "src", "main", "res")
    assets = os.path.join(base, "src", "main", "assets")
    apk = os.path.join(android, "resources.ap_")
    config = os.path.join(android, "config", "com", "android", "tools", "test_config.properties")

    stamp_file = os.path.join(android, "stamp")
    stamp = fingerprint([manifest_src, app_res, assets, os.path.abspath(__file__)])
    stamp += "".join("\n%s %d" % (os.path.relpath(a, target), os.path.getsize(a)) for a in main_aars + test_only)
    if (os.path.exists(stamp_file) and open(stamp_file).read() == stamp and os.path.exists(apk)
            and os.path.exists(config) and os.path.isdir(gen_r)
            and os.path.isdir(os.path.join(classes, "androidx"))):
        log("up to date")
        return 0

    for d in (os.path.join(android, "res"), gen_r):
        shutil.rmtree(d, ignore_errors=True)
    os.makedirs(gen_r, exist_ok=True)
    os.makedirs(classes, exist_ok=True)
    os.makedirs(test_classes, exist_ok=True)

    # 1. AARs (first remove what an earlier run extracted, in case versions changed)
    listing = os.path.join(android, "aar-classes.txt")
    if os.path.exists(listing):
        for f in open(listing).read().splitlines():
            if os.path.isfile(f):
                os.remove(f)
    unpack_root = os.path.join(target, "aars")
    shutil.rmtree(unpack_root, ignore_errors=True)
    libs, written = [], []  # libs: (name, dir, package)
    for aar in main_aars + test_only:
        name, dest = unpack_aar(aar, unpack_root, test_classes if aar in test_only else classes, written)
        mf = os.path.join(dest, "AndroidManifest.xml")
        pkg = read_manifest_package(open(mf, encoding="utf-8").read()) if os.path.exists(mf) else None
        libs.append((name, dest, pkg))
    os.makedirs(android, exist_ok=True)
    with open(listing, "w") as fh:
        fh.write("\n".join(written) + "\n")
    log("unpacked %d AARs (%d test-only)" % (len(libs), len(test_only)))

    if not os.path.exists(manifest_src):
        log("no src/main/AndroidManifest.xml: skipping aapt")
        return 0

    # 2. resources
    san = Sanitizer(framework_attrs())
    res_dirs = []
    if os.path.isdir(app_res):
        out = os.path.join(android, "res", "0-app")
        san.copy_res(app_res, out)
        res_dirs.append(out)
    # first -S wins: app, then libraries that build on others (material, appcompat) before the rest
    def prio(lib):
        n = lib[0]
        return (0 if n.startswith("material") else 1 if n.startswith("appcompat") else 2, n)
    extra_pkgs = [p for p in args.extra_app_packages.split(":") if p]
    for name, dest, pkg in sorted(libs, key=prio):
        r = os.path.join(dest, "res")
        if not (os.path.isdir(r) and any(os.scandir(r))):
            continue
        out = os.path.join(android, "res", name)
        san.copy_res(r, out)
        res_dirs.append(out)
        if pkg and pkg not in extra_pkgs and pkg != args.package:
            extra_pkgs.append(pkg)

    manifest = os.path.join(android, "AndroidManifest.xml")
    package = merged_manifest(manifest_src, manifest, args.package)
    cmd = [AAPT, "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "--max-res-version", "29",
           "-M", manifest, "-I", FRAMEWORK, "-J", gen_r, "-F", apk]
    if package != args.package:
        cmd += ["--custom-package", args.package]
    for r in res_dirs:
        cmd += ["-S", r]
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    if extra_pkgs:
        cmd += ["--extra-packages", ":".join(extra_pkgs)]
    log("aapt: %d res dirs, packages %s + %s" % (len(res_dirs), args.package, ":".join(extra_pkgs)))
    p = subprocess.run(cmd, capture_output=True, text=True)
    noise = [l for l in (p.stdout + p.stderr).splitlines() if l.strip()]
    app_copy = os.path.join(android, "res", "0-app")
    for l in noise[:200]:  # point at the real files for the app's own resources
        print("[aapt] " + l.replace(app_copy, app_res))
    if p.returncode != 0:
        log("aapt failed (exit %d); command: %s" % (p.returncode, " ".join(cmd)))
        return 1

    # aapt's javadoc comments make up 4/5 of each R.java: drop them
    for root, _, files in os.walk(gen_r):
        for f in files:
            if f == "R.java":
                fp = os.path.join(root, f)
                with open(fp, encoding="utf-8") as fh:
                    text = re.sub(r"\n\s*/\*\*.*?\*/", "", fh.read(), flags=re.S)
                with open(fp, "w", encoding="utf-8") as fh:
                    fh.write(text)

    # 3. Robolectric config
    os.makedirs(os.path.dirname(config), exist_ok=True)
    with open(config, "w") as fh:
        fh.write("android_merged_manifest=%s\n" % manifest)
        fh.write("android_resource_apk=%s\n" % apk)
        fh.write("android_custom_package=%s\n" % args.package)
    with open(stamp_file, "w") as fh:
        fh.write(stamp)
    log("R.java for %d packages, %s" % (1 + len(extra_pkgs), os.path.relpath(apk, base)))
    return 0


def main():
    ap = argparse.ArgumentParser()
    ap.add_argument("--basedir", required=True)
    ap.add_argument("--target", required=True)
    ap.add_argument("--package", required=True)
    ap.add_argument("--extra-app-packages", default="", help="colon-separated; get the app's R too")
    args = ap.parse_args()

    target = args.target
    main_aars = sorted(glob.glob(os.path.join(target, "aar", "main", "*.aar")))
    test_aars = sorted(glob.glob(os.path.join(target, "aar", "test", "*.aar")))
    main_names = {os.path.basename(a) for a in main_aars}
    test_only = [a for a in test_aars if os.path.basename(a) not in main_names]
    if not main_aars:
        log("no AARs in target/aar/main: run through Maven (mvn generate-sources), which copies them")
        return 1
    try:
        return build(args, main_aars, test_only)
    finally:
        # copy-dependencies copies them afresh each build, so a changed version leaves no stale AAR
        shutil.rmtree(os.path.join(target, "aar"), ignore_errors=True)


if __name__ == "__main__":
    sys.exit(main())
