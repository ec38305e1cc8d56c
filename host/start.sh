#!/usr/bin/env bash
# Starts the Eclipse workbench (the plug-in's host) with the freshly built plug-in jar, as shared/host.md
# describes: Eclipse 4.26 from Debian's packages plus a few OSGi bundles from Maven Central.
# Usage: host/start.sh [WORKSPACE]   (DISPLAY from the environment; build first with `mvn -B package`)
set -euo pipefail
cd "$(dirname "$0")/.."
ROOT=$(pwd)
WORKSPACE=${1:-$ROOT/target/host/workspace}
CONFIG=$ROOT/target/host/config
BUNDLES=$ROOT/target/host/bundles
PLUGINS=/usr/lib/eclipse/plugins

if [ ! -e $PLUGINS/org.eclipse.ui.ide.application_1.4.600.jar ] || ! command -v Xvfb >/dev/null; then
  apt-get update -q
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q libeclipse-ui-ide-application-java libeclipse-ui-views-java \
    libeclipse-ui-editors-java libeclipse-ui-navigator-resources-java libeclipse-emf-ecore-change-java \
    libequinox-launcher-java libequinox-event-java libfelix-scr-java libbatik-java libsac-java \
    libcommons-jxpath-java libxz-java libgtk-3-0 xvfb
fi

ARCH=x86_64; [ "$(uname -m)" = aarch64 ] && ARCH=aarch64
mkdir -p "$BUNDLES"
for a in org.eclipse.platform:org.eclipse.swt:3.122.0 org.eclipse.platform:org.eclipse.swt.gtk.linux.$ARCH:3.122.0 \
    org.osgi:org.osgi.service.event:1.4.1 org.osgi:org.osgi.service.prefs:1.1.2 org.osgi:org.osgi.util.promise:1.3.0 \
    org.osgi:org.osgi.util.function:1.2.0 org.osgi:org.osgi.service.component:1.5.1 org.osgi:org.osgi.service.cm:1.6.1 \
    org.osgi:org.osgi.service.metatype:1.4.1 org.bouncycastle:bcprov-jdk18on:1.72 org.bouncycastle:bcpg-jdk18on:1.72 \
    javax.servlet:javax.servlet-api:3.1.0; do
  IFS=: read -r g n v <<< "$a"
  [ -e "$BUNDLES/$n-$v.jar" ] || mvn -q -B dependency:copy -Dartifact="$a" -DoutputDirectory="$BUNDLES" -Dmdep.overWriteIfNewer=true
done

PLUGIN_JAR=$(ls "$ROOT"/target/com.ca.endevor-*.jar)
mkdir -p "$CONFIG" "$WORKSPACE"
rm -rf "$CONFIG"/org.eclipse.*
python3 - "$CONFIG/config.ini" "$PLUGIN_JAR" "$BUNDLES" <<'PY'
import sys, glob, zipfile, re
out, plugin, bundles = sys.argv[1:4]
skip = re.compile(r'/org\.eclipse\.swt[-.]|/swt|bcprov|bcpg|bcutil|bcpkix|org\.eclipse\.osgi\.services|batik-all|equinox\.launcher|org\.eclipse\.osgi_')
jars = sorted(glob.glob('/usr/lib/eclipse/plugins/*.jar')) + sorted(glob.glob('/usr/share/java/*.jar'))
jars = sorted(glob.glob(bundles + '/*.jar')) + [j for j in jars if not skip.search(j)] + [plugin]
seen, entries = set(), []
start = {'org.eclipse.equinox.common': '@2:start', 'org.apache.felix.scr': '@2:start',
         'org.eclipse.equinox.event': '@2:start', 'org.eclipse.core.runtime': '@start'}
for j in jars:
    try:
        mf = zipfile.ZipFile(j).read('META-INF/MANIFEST.MF').decode('utf-8', 'replace')
    except Exception:
        continue
    m = re.search(r'^Bundle-SymbolicName:\s*([^;\r\n]+)', mf, re.M)
    if not m or m.group(1).strip() in seen:
        continue
    name = m.group(1).strip()
    seen.add(name)
    entries.append('reference\\:file\\:' + j + start.get(name, ''))
with open(out, 'w') as f:
    f.write('osgi.framework=file\\:/usr/lib/eclipse/plugins/org.eclipse.osgi_3.18.200.jar\n')
    f.write('eclipse.application=org.eclipse.ui.ide.workbench\nosgi.bundles.defaultStartLevel=4\n')
    f.write('osgi.bundles=' + ','.join(entries) + '\n')
PY
exec java -jar $PLUGINS/org.eclipse.equinox.launcher_1.6.400.jar -configuration "$CONFIG" -data "$WORKSPACE" -consoleLog -nosplash -clean
