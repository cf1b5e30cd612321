#!/usr/bin/env python3
"""Compiles the app's and the AARs' resources with Debian's aapt 1 and writes the R classes.

Run by Maven (generate-sources) after the AARs are copied into target/aar-files. Each is unpacked
into target/aar/<artifact>/ and its jars into target/classes, as Maven puts no AAR on a class path.
Library resources written for aapt2 are copied to target/aar-res with the few rewrites aapt 1
needs. Each library package gets an R class holding its own names with the app's ids.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
target = sys.argv[1] if len(sys.argv) > 1 else "target"
aars = os.path.join(target, "aar")
res_copy = os.path.join(target, "aar-res")
gen = os.path.join(target, "generated-sources", "r")
symbols = os.path.join(target, "aapt")
apk = os.path.join(target, "resources.ap_")

def unpack():
    classes = os.path.join(target, "classes")
    for name in sorted(os.listdir(os.path.join(target, "aar-files"))):
        root = os.path.join(aars, name[:-len(".aar")])
        if os.path.isdir(root):
            continue
        with zipfile.ZipFile(os.path.join(target, "aar-files", name)) as aar:
            aar.extractall(root)
        for jar in glob.glob(os.path.join(root, "classes.jar")) + glob.glob(os.path.join(root, "libs", "*.jar")):
            with zipfile.ZipFile(jar) as classes_jar:
                classes_jar.extractall(classes, [n for n in classes_jar.namelist() if not n.startswith("META-INF")])

def rewrite(src, dst):
    shutil.rmtree(dst, ignore_errors=True)
    for folder in sorted(os.listdir(src)):
        version = re.search(r"-v(\d+)", folder)
        if version and int(version.group(1)) >= 30:
            continue  # API 29's framework can't describe these
        os.makedirs(os.path.join(dst, folder))
        for name in os.listdir(os.path.join(src, folder)):
            path = os.path.join(src, folder, name)
            with open(path, "rb") as f:
                data = f.read()
            if name.endswith(".xml"):
                text = data.decode("utf-8")
                if folder.startswith("values"):
                    text = re.sub(r"<id ([^>]*?)/>", r'<item type="id" \1/>', text)
                    text = re.sub(r'<attr format="[^"]*" (name="android:[A-Za-z]+")', r"<attr \1", text)
                    text = re.sub(r'(<attr name="android:[A-Za-z]+") format="[^"]*"', r"\1", text)
                else:
                    text = text.replace('"@id/', '"@+id/')
                data = text.encode("utf-8")
            with open(os.path.join(dst, folder, name), "wb") as f:
                f.write(data)

unpack()
res_dirs = []
packages = {}
for lib in sorted(os.listdir(aars)):
    root = os.path.join(aars, lib)
    manifest = os.path.join(root, "AndroidManifest.xml")
    if not os.path.exists(manifest):
        continue
    package = re.search(r'package="([^"]+)"', open(manifest).read()).group(1)
    names = set()
    if os.path.exists(os.path.join(root, "R.txt")):
        for line in open(os.path.join(root, "R.txt")):
            parts = line.split()
            if len(parts) >= 3:
                names.add((parts[1], parts[2]))
    res = os.path.join(root, "res")
    if os.path.isdir(res) and os.listdir(res):
        rewrite(res, os.path.join(res_copy, lib))
        res_dirs.append(os.path.join(res_copy, lib))
    packages.setdefault(package, set()).update(names)

for folder in (gen, symbols):
    os.makedirs(folder, exist_ok=True)
command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", "src/main/AndroidManifest.xml", "-I", FRAMEWORK, "-S", "src/main/res"]
for res in res_dirs:
    command += ["-S", res]
if os.path.isdir("src/main/assets"):
    command += ["-A", "src/main/assets"]
command += ["-J", gen, "--output-text-symbols", symbols, "-F", apk]
subprocess.run(command, check=True)

# The app's ids, by (type, name): "int attr x 0x7f01..." or "int[] styleable X { ... }"
app = {}
for line in open(os.path.join(symbols, "R.txt")):
    parts = line.split(None, 3)
    app[(parts[1], parts[2])] = (parts[0], parts[3].strip())

for package, names in packages.items():
    if package == "uk.co.obtanor" or not names:
        continue
    by_type = {}
    for kind, name in sorted(names):
        if (kind, name) in app:
            by_type.setdefault(kind, []).append((name,) + app[(kind, name)])
    folder = os.path.join(gen, *package.split("."))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "R.java"), "w") as out:
        out.write("package %s;\n\npublic final class R {\n" % package)
        for kind, fields in sorted(by_type.items()):
            out.write("  public static final class %s {\n" % kind)
            for name, java_type, value in fields:
                if java_type == "int[]":
                    value = "new int[] " + value
                out.write("    public static %s %s = %s;\n" % (java_type, name, value))
            out.write("  }\n")
        out.write("}\n")

tools = os.path.join(target, "test-classes", "com", "android", "tools")
os.makedirs(tools, exist_ok=True)
with open(os.path.join(tools, "test_config.properties"), "w") as out:
    out.write("android_merged_manifest=%s\n" % os.path.abspath("src/main/AndroidManifest.xml"))
    out.write("android_resource_apk=%s\n" % os.path.abspath(apk))
    out.write("android_custom_package=uk.co.obtanor\n")
