#!/usr/bin/env python3
"""Makes the Android pieces that Maven can't: unpacks each AAR (its classes into target/classes,
its resources beside them), runs Debian's aapt over src/main/res and the AARs' res to make the R
classes and the resource apk, and tells Robolectric where they are."""
import os, re, subprocess, sys, zipfile

root, target = sys.argv[1], sys.argv[2]
aars, unpacked = os.path.join(target, 'aars'), os.path.join(target, 'aar')
classes = os.path.join(target, 'classes')
gen = os.path.join(target, 'generated-sources', 'r')
framework = '/usr/share/android-framework-res/framework-res.apk'
# Every package whose R the code imports: one name, one set of ids.
code_packages = open(os.path.join(root, 'build', 'r-packages.txt')).read().split()

os.makedirs(classes, exist_ok=True)
res_dirs, packages = [], []
for name in sorted(os.listdir(aars)):
    out = os.path.join(unpacked, name[:-4])
    with zipfile.ZipFile(os.path.join(aars, name)) as z:
        z.extractall(out)
    for jar in ['classes.jar'] + ['libs/' + j for j in os.listdir(os.path.join(out, 'libs'))
                                  if j.endswith('.jar')] if os.path.isdir(os.path.join(out, 'libs')) else ['classes.jar']:
        if os.path.exists(os.path.join(out, jar)):
            with zipfile.ZipFile(os.path.join(out, jar)) as z:
                z.extractall(classes, [n for n in z.namelist() if not n.startswith('META-INF/')])
    manifest = open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8').read()
    packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
    res = os.path.join(out, 'res')
    if not os.path.isdir(res):
        continue
    res_dirs.append(res)
    # aapt v1 reads aapt2's values with three differences, mended in the unpacked copy.
    for folder in os.listdir(res):
        if not folder.startswith('values'):
            continue
        for f in os.listdir(os.path.join(res, folder)):
            path = os.path.join(res, folder, f)
            text = open(path, encoding='utf-8').read()
            text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'<attr\b[^>]*name="android:[^>]*>',
                          lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), text)

            def dedupe(m):
                seen, lines = set(), []
                for line in m.group(0).split('\n'):
                    key = re.match(r'\s*<attr\b[^>]*name="([^"]+)"[^>]*/>\s*$', line)
                    if key and key.group(1) in seen:
                        continue
                    if key:
                        seen.add(key.group(1))
                    lines.append(line)
                return '\n'.join(lines)
            text = re.sub(r'<declare-styleable[\s\S]*?</declare-styleable>', dedupe, text)
            open(path, 'w', encoding='utf-8').write(text)

os.makedirs(gen, exist_ok=True)
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
       '-M', os.path.join(root, 'src', 'main', 'AndroidManifest.xml'),
       '-S', os.path.join(root, 'src', 'main', 'res')]
for r in res_dirs:
    cmd += ['-S', r]
assets = os.path.join(root, 'src', 'main', 'assets')
if os.path.isdir(assets):
    cmd += ['-A', assets]
extra = sorted(set(code_packages + packages))
cmd += ['-I', framework, '-J', gen, '--extra-packages', ':'.join(extra),
        '-F', os.path.join(target, 'resources.ap_')]
subprocess.run(cmd, check=True)

config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w') as f:
    f.write('android_resource_apk=%s\n' % os.path.join(target, 'resources.ap_'))
    f.write('android_merged_manifest=%s\n' % os.path.join(root, 'src', 'main', 'AndroidManifest.xml'))
    f.write('android_custom_package=com.rainsee.create\n')
