#!/usr/bin/env python3
"""Builds the stand-in for the phone framework's resource package (package id 0x0c).

Usage: build.py OUTDIR FRAMEWORK_APK  ->  OUTDIR/oppo-framework-res.apk
aapt builds the package with the framework id 0x01 (-x); the package chunk's id in resources.arsc is then
set to 0x0c so the entries get the ids 0x0cTTEEEE the app uses.
"""
import os
import struct
import subprocess
import sys
import zipfile

HERE = os.path.dirname(os.path.abspath(__file__))
PACKAGE_ID = 0x0c


def set_package_id(arsc):
    data = bytearray(arsc)
    header_size = struct.unpack_from('<H', data, 2)[0]  # ResTable header, then string pool and packages
    pos = header_size
    found = False
    while pos < len(data):
        chunk_type, _, chunk_size = struct.unpack_from('<HHI', data, pos)
        if chunk_type == 0x0200:  # ResTable_package: uint32 id at offset 8
            struct.pack_into('<I', data, pos + 8, PACKAGE_ID)
            found = True
        pos += chunk_size
    if not found:
        sys.exit('no package chunk in resources.arsc')
    return bytes(data)


def main():
    if len(sys.argv) != 3:
        sys.exit('usage: build.py OUTDIR FRAMEWORK_APK')
    outdir, framework = sys.argv[1], sys.argv[2]
    os.makedirs(outdir, exist_ok=True)
    apk = os.path.join(outdir, 'oppo-framework-res.apk')
    subprocess.check_call(['aapt', 'package', '-x', '-f', '-M', os.path.join(HERE, 'AndroidManifest.xml'),
                           '-S', os.path.join(HERE, 'res'), '-I', framework, '-F', apk])
    with zipfile.ZipFile(apk) as zin:
        entries = [(info, zin.read(info.filename)) for info in zin.infolist()]
    tmp = apk + '.tmp'
    with zipfile.ZipFile(tmp, 'w') as zout:
        for info, data in entries:
            if info.filename == 'resources.arsc':
                data = set_package_id(data)
                info.compress_type = zipfile.ZIP_STORED
            zout.writestr(info, data)
    os.replace(tmp, apk)
    print(apk)


if __name__ == '__main__':
    main()
