#!/usr/bin/env python3
"""Build step run by Maven in generate-sources (after the AARs are unpacked into target/aar):
stages the sources that are in the build, puts the AARs' classes on the class path, compiles
the resources with Debian's aapt into target/resources.ap_ and R, writes the R-like holder
classes listed in build/holders.txt and Robolectric's test_config.properties."""
import os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.abspath(sys.argv[1]) if len(sys.argv) > 1 else os.path.join(ROOT, "target")
AAR = os.path.join(TARGET, "aar")
GEN = os.path.join(TARGET, "generated-sources", "r")
MANIFEST = os.path.join(ROOT, "src", "main", "AndroidManifest.xml")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "com.caldazo.captain"
# Other packages whose R the code imports.
R_PACKAGES = ["com.caldazo.avengers", "com.caldazo.boat", "boat", "common.app.res", "resources", "app.settings"]


def lines(name):
    with open(os.path.join(ROOT, "build", name)) as f:
        return [l.split("#")[0].strip() for l in f if l.split("#")[0].strip()]


def stage_sources():
    """Copies src/main/java and stubs/ to target/staged-src, less the files build/left-out.txt names."""
    dst = os.path.join(TARGET, "staged-src")
    left_out = set(lines("left-out.txt"))
    wanted = set()
    for src in (os.path.join(ROOT, "src", "main", "java"), os.path.join(ROOT, "stubs")):
        for base, _, files in os.walk(src):
            for name in files:
                rel = os.path.relpath(os.path.join(base, name), src)
                if rel not in left_out:
                    wanted.add(rel)
                    out = os.path.join(dst, rel)
                    if not os.path.exists(out) or os.path.getmtime(out) != os.path.getmtime(os.path.join(src, rel)):
                        os.makedirs(os.path.dirname(out), exist_ok=True)
                        shutil.copy2(os.path.join(src, rel), out)
    for base, _, files in os.walk(dst):
        for name in files:
            if os.path.relpath(os.path.join(base, name), dst) not in wanted:
                os.remove(os.path.join(base, name))


def aars():
    """Unpacks each AAR that Maven copied to target/aar into a folder of the same name."""
    found = []
    for name in sorted(os.listdir(AAR)) if os.path.isdir(AAR) else []:
        if name.endswith(".aar"):
            out = os.path.join(AAR, name[:-4])
            if not os.path.isdir(out):
                with zipfile.ZipFile(os.path.join(AAR, name)) as z:
                    z.extractall(out)
            found.append(out)
    return found


def unpack_classes():
    """Maven puts no AAR on a class path: their classes go to target/classes."""
    classes = os.path.join(TARGET, "classes")
    for aar in aars():
        jar = os.path.join(aar, "classes.jar")
        mark = os.path.join(aar, ".unpacked")
        if os.path.isfile(jar) and not os.path.exists(mark):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes, [n for n in z.namelist()
                                       if not n.startswith("META-INF/") or n.endswith(".kotlin_module")])
            open(mark, "w").close()


def aar_resources():
    """Res folders and manifest packages of the AARs; aapt 1 does not know <id name=.../>."""
    dirs, packages = [], []
    for aar in aars():
        res = os.path.join(aar, "res")
        if os.path.isdir(res):
            dirs.append(res)
            for base, _, files in os.walk(res):
                for name in files:
                    path = os.path.join(base, name)
                    if name.endswith(".xml") and os.path.basename(base).startswith("values"):
                        with open(path, encoding="utf-8") as f:
                            text = f.read()
                        fixed = re.sub(r"<id name=", '<item type="id" name=', text)
                        if fixed != text:
                            with open(path, "w", encoding="utf-8") as f:
                                f.write(fixed)
        manifest = os.path.join(aar, "AndroidManifest.xml")
        if os.path.isfile(manifest):
            with open(manifest, encoding="utf-8") as f:
                m = re.search(r'package="([^"]+)"', f.read())
            if m and os.path.isdir(res):
                packages.append(m.group(1))
    return dirs, packages


def run_aapt():
    dirs, packages = aar_resources()
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    cmd = ["aapt", "package", "-f", "-m", "-J", GEN, "-M", MANIFEST, "-S", os.path.join(ROOT, "src", "main", "res")]
    for d in dirs:
        cmd += ["-S", d]
    assets = os.path.join(ROOT, "src", "main", "assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["--auto-add-overlay", "--extra-packages", ":".join(R_PACKAGES + packages),
            "-I", FRAMEWORK, "-F", os.path.join(TARGET, "resources.ap_")]
    subprocess.run(cmd, check=True)


def write_holders():
    """Each holder mirrors one inner class of the app's R; styleable holders also name each
    index without its styleable prefix where that name is unique."""
    with open(os.path.join(GEN, *APP_PACKAGE.split("."), "R.java"), encoding="utf-8") as f:
        text = f.read()
    inner = {}
    for m in re.finditer(r"public static final class (\w+) \{(.*?)\n    \}", text, re.S):
        inner[m.group(1)] = re.findall(r"public static final (int(?:\[\])?) (\w+)\s*=", m.group(2))
    for entry in lines("holders.txt"):
        holder, kind = entry.split()
        package, name = holder.rsplit(".", 1)
        fields = inner.get(kind, [])
        body = [f"    public static final {t} {f} = {APP_PACKAGE}.R.{kind}.{f};" for t, f in fields]
        if kind == "styleable":
            arrays = [f for t, f in fields if t == "int[]"]
            names = {f for _, f in fields}
            short = {}
            for t, f in fields:
                prefix = max((a for a in arrays if f.startswith(a + "_")), key=len, default=None)
                if t == "int" and prefix:
                    short.setdefault(f[len(prefix) + 1:], []).append(f)
            body += [f"    public static final int {s} = {APP_PACKAGE}.R.styleable.{fs[0]};"
                     for s, fs in sorted(short.items()) if len(fs) == 1 and s not in names]
        out = os.path.join(GEN, *package.split("."), name + ".java")
        os.makedirs(os.path.dirname(out), exist_ok=True)
        with open(out, "w", encoding="utf-8") as f:
            f.write(f"package {package};\n\n/** Generated from R.{kind}. */\npublic final class {name} {{\n"
                    + "\n".join(body) + "\n}\n")


def write_test_config():
    out = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(out, exist_ok=True)
    with open(os.path.join(out, "test_config.properties"), "w") as f:
        f.write(f"android_resource_apk={os.path.join(TARGET, 'resources.ap_')}\n"
                f"android_merged_manifest={MANIFEST}\nandroid_custom_package={APP_PACKAGE}\n")


if __name__ == "__main__":
    stage_sources()
    unpack_classes()
    run_aapt()
    write_holders()
    write_test_config()
    sys.exit(0)
