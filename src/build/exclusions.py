#!/usr/bin/env python3
"""Recomputes pom.xml's exclusion list: the first-commit files under src/main/java that do not
compile yet. Compiles everything with javac, drops each file that has an error, and repeats until
the rest compiles; the dropped files are written between the <excludes> tags of pom.xml.
Run from the project's root after `mvn generate-sources` (it needs target/ for R and the AARs)."""
import os, re, subprocess, sys

root = os.path.abspath(os.path.dirname(__file__) + "/../..")
os.chdir(root)
cp_file = "target/exclusions-classpath.txt"
subprocess.run(["mvn", "-q", "-B", "dependency:build-classpath", "-Dmdep.outputFile=" + cp_file],
               check=True, stdout=subprocess.DEVNULL)
cp = "target/classes:" + open(cp_file).read().strip()

def sources(folder):
    out = []
    for d, _, files in os.walk(folder):
        out += [os.path.join(d, f) for f in files if f.endswith(".java")]
    return sorted(out)

main = sources("src/main/java")
extra = sources("target/generated-sources/r") + sources("stubs/java")
excluded = set()
while True:
    todo = [f for f in main if f not in excluded] + extra
    with open("target/exclusions-sources.txt", "w") as f:
        f.write("\n".join(todo))
    r = subprocess.run(["javac", "-nowarn", "-encoding", "UTF-8", "-source", "8", "-target", "8",
                        "-proc:none", "-Xmaxerrs", "100000", "-d", "target/exclusions-classes",
                        "-cp", cp, "@target/exclusions-sources.txt"], capture_output=True, text=True)
    bad = set(m.group(1) for m in re.finditer(r"^(src/main/java/\S+\.java):\d+: error:", r.stderr, re.M))
    others = set(m.group(1) for m in re.finditer(r"^(\S+\.java):\d+: error:", r.stderr, re.M)) - bad
    if others:
        sys.exit("errors outside src/main/java:\n" + r.stderr[-4000:])
    if not bad:
        break
    excluded |= bad
    print("excluding %d more (%d in all)" % (len(bad), len(excluded)))

pom = open("pom.xml").read()
lines = "".join("            <exclude>%s</exclude>\n" % f[len("src/main/java/"):] for f in sorted(excluded))
pom = re.sub(r"(<excludes>\n)(.*?)(\s*</excludes>)", lambda m: m.group(1) + lines.rstrip("\n") + m.group(3),
             pom, flags=re.S)
open("pom.xml", "w").write(pom)
print("compiled: %d, excluded: %d" % (len(main) - len(excluded), len(excluded)))
