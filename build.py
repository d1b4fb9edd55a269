#!/usr/bin/env python3
"""The build's one wrapper: Maven can't put Android AARs or resources on a class path by itself.

  python3 build.py              installs aapt when missing, prepares the AARs, then runs `mvn -B test`
  python3 build.py ARGS...      the same, then `mvn -B ARGS...`
  python3 build.py aapt T URL KEY   (run by Maven in generate-sources) R.java, BuildConfig.java,
                                T/resources.ap_ and the test_config.properties Robolectric reads

The AARs: `dependency:tree` gives the mediated graph; every AAR node (type aar, or a jar whose POM
says <packaging>aar</packaging>) is downloaded and unpacked under .aar/main or .aar/test by scope
(classes.jar, libs, res, manifest); an empty placeholder jar in the file repository .aar/repo
stands for each AAR that a POM names without <type>aar</type>. pom.xml unzips the classes.jar files
into target/classes and target/test-classes. Skipped while pom.xml and this file are unchanged.
"""
import glob, hashlib, io, os, re, shutil, subprocess, sys, zipfile

BASE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(BASE, ".aar")
POM = os.path.join(BASE, "pom.xml")
M2 = os.environ.get("M2_REPO", os.path.expanduser("~/.m2/repository"))
MVN = ["mvn", "-B", "-q", "-Dmaven.repo.local=" + M2]
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def run(cmd):
    if subprocess.run(cmd).returncode:
        sys.exit("build.py: failed: " + " ".join(cmd))


def prep_aars():
    stamp = os.path.join(OUT, "stamp")
    digest = hashlib.sha256(open(POM, "rb").read() + open(__file__, "rb").read()).hexdigest()
    if os.path.exists(stamp) and open(stamp).read() == digest:
        return
    shutil.rmtree(OUT, ignore_errors=True)
    os.makedirs(OUT)
    tree = os.path.join(OUT, "tree.txt")
    run(MVN + ["-f", POM, "org.apache.maven.plugins:maven-dependency-plugin:3.8.1:tree", "-DoutputFile=" + tree])

    coord = re.compile(r"([\w.\-]+):([\w.\-]+):(\w+):(?:([\w.\-]+):)?([^:\s]+):(\w+)")
    aars = {}
    for line in open(tree).read().splitlines()[1:]:
        m = coord.search(line)
        if not m:
            continue
        g, a, typ, clf, v, scope = m.groups()
        if typ not in ("aar", "jar") or clf:
            continue
        if typ == "jar":
            pom = os.path.join(M2, *g.split("."), a, v, f"{a}-{v}.pom")
            if not (os.path.exists(pom) and re.search(r"<packaging>\s*aar\s*</packaging>", open(pom, errors="replace").read())):
                continue
        e = aars.setdefault((g, a, v), {"scope": scope, "untyped": False})
        e["untyped"] |= typ == "jar"
        if scope != "test":
            e["scope"] = scope

    versions = {}
    for g, a, v in aars:
        versions.setdefault((g, a), set()).add(v)
    clash = [f"{g}:{a} {sorted(vs)}" for (g, a), vs in versions.items() if len(vs) > 1]
    if clash:
        sys.exit("build.py: pin these for both <type>jar</type> and <type>aar</type>: " + ", ".join(clash))

    fetch = os.path.join(OUT, "fetch")
    os.makedirs(fetch)
    deps = "".join(
        f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version><type>aar</type>"
        "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>\n"
        for g, a, v in sorted(aars))
    open(os.path.join(fetch, "pom.xml"), "w").write(
        '<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
        '<groupId>local</groupId><artifactId>aar-fetch</artifactId><version>1</version>'
        f"<dependencies>\n{deps}</dependencies></project>\n")
    files = os.path.join(OUT, "files")
    run(MVN + ["-f", os.path.join(fetch, "pom.xml"), "dependency:copy-dependencies",
               "-DoutputDirectory=" + files, "-Dmdep.useRepositoryLayout=true"])

    keep = re.compile(r"^(classes\.jar|libs/[^/]+\.jar|res/.+|AndroidManifest\.xml|R\.txt|assets/.+)$")
    empty = io.BytesIO()
    with zipfile.ZipFile(empty, "w") as z:
        z.writestr("META-INF/MANIFEST.MF", "Manifest-Version: 1.0\nCreated-By: build.py (placeholder for an AAR)\n")
    for (g, a, v), e in sorted(aars.items()):
        rel = os.path.join(*g.split("."), a, v)
        dest = os.path.join(OUT, "test" if e["scope"] == "test" else "main", rel)
        os.makedirs(dest, exist_ok=True)
        with zipfile.ZipFile(os.path.join(files, rel, f"{a}-{v}.aar")) as z:
            for name in z.namelist():
                if keep.match(name) and not name.endswith("/"):
                    z.extract(name, dest)
        if e["untyped"]:
            shim = os.path.join(OUT, "repo", rel)
            os.makedirs(shim, exist_ok=True)
            open(os.path.join(shim, f"{a}-{v}.jar"), "wb").write(empty.getvalue())
            shutil.copy(os.path.join(M2, rel, f"{a}-{v}.pom"), shim)
    open(stamp, "w").write(digest)
    print(f"build.py: {len(aars)} AARs unpacked into .aar")


def aapt(target, url, key):
    """App res first (highest precedence), then every AAR's res, patched for aapt 10's API 29 framework."""
    out_r, res_out = os.path.join(target, "generated-sources", "r"), os.path.join(target, "aapt-res")
    shutil.rmtree(out_r, ignore_errors=True)
    shutil.rmtree(res_out, ignore_errors=True)
    os.makedirs(os.path.join(out_r, "com", "example"))
    s_args, pkgs = ["-S", os.path.join(BASE, "src", "main", "res")], set()
    for man in sorted(glob.glob(os.path.join(OUT, "*", "**", "AndroidManifest.xml"), recursive=True)):
        d = os.path.dirname(man)
        m = re.search(r'package="([^"]+)"', open(man, errors="replace").read())
        if m and m.group(1) != "com.example":
            pkgs.add(m.group(1))
        if os.path.isdir(os.path.join(d, "res")):
            copy = os.path.join(res_out, os.path.relpath(d, OUT).replace(os.sep, "_"))
            shutil.copytree(os.path.join(d, "res"), copy)
            s_args += ["-S", copy]
    for path in glob.glob(os.path.join(res_out, "**", "*.xml"), recursive=True):
        text = open(path, encoding="utf-8").read()
        fixed = re.sub(r' android:lStar="[^"]*"', "", text).replace('<attr name="android:lStar"/>', "")
        fixed = re.sub(r'<id name="([^"]*)"\s*/>', r'<item type="id" name="\1"/>', fixed)
        if fixed != text:
            open(path, "w", encoding="utf-8").write(fixed)
    manifest = os.path.join(BASE, "src", "main", "AndroidManifest.xml")
    run(["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors", "-M", manifest,
         "-I", FRAMEWORK, *s_args, "--extra-packages", ":".join(sorted(pkgs)), "-J", out_r,
         "-F", os.path.join(target, "resources.ap_"), "--min-sdk-version", "26", "--target-sdk-version", "35"])
    open(os.path.join(out_r, "com", "example", "BuildConfig.java"), "w").write(
        "package com.example;\n\n/** Written by build.py from the pom's supabase.url and supabase.anonKey. */\n"
        "public final class BuildConfig {\n"
        f"    public static final String SUPABASE_URL = \"{url}\";\n"
        f"    public static final String SUPABASE_ANON_KEY = \"{key}\";\n}}\n")
    tools = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(tools, exist_ok=True)
    main = os.path.join(BASE, "src", "main")
    open(os.path.join(tools, "test_config.properties"), "w").write(
        f"android_merged_manifest={manifest}\nandroid_merged_resources={main}/res\n"
        f"android_merged_assets={main}/assets\nandroid_resource_apk={target}/resources.ap_\n"
        "android_custom_package=com.example\n")


def main(args):
    if args[:1] == ["aapt"]:
        return aapt(*args[1:4])
    if not shutil.which("aapt") or not os.path.exists(FRAMEWORK):
        os.environ["DEBIAN_FRONTEND"] = "noninteractive"
        run(["apt-get", "update", "-qq"])
        run(["apt-get", "install", "-y", "-qq", "aapt", "android-framework-res"])
    prep_aars()
    os.chdir(BASE)
    os.execvp("mvn", ["mvn", "-B", *(args or ["test"])])


if __name__ == "__main__":
    main(sys.argv[1:])
