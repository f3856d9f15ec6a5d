#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: pins every resource that res/ defines to its id in R.java,
so that aapt lays the resource table out with the ids the code was compiled with.
Run by the build (pom.xml) before aapt; also by hand: python3 tools/public_xml.py"""
import os, re, sys
import xml.etree.ElementTree as ET

root = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
res = os.path.join(root, 'src/main/res')
rjava = os.path.join(root, 'src/main/java/com/jh/mvp/R.java')

ids = {}
src = open(rjava, encoding='utf-8').read()
for m in re.finditer(r'public static final class (\w+)\s*\{(.*?)\n    \}', src, re.S):
    for d in re.finditer(r'public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;', m.group(2)):
        ids[(m.group(1), d.group(1))] = int(d.group(2), 0)

VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'attr': 'attr',
              'string-array': 'array', 'integer-array': 'array', 'array': 'array', 'drawable': 'drawable',
              'bool': 'bool', 'integer': 'integer', 'plurals': 'plurals'}
defined = set()
layout_ids = set()   # @+id/ names, declared as id items too: aapt checks public ids before it reads layouts
for d in sorted(os.listdir(res)):
    path = os.path.join(res, d)
    typ = d.split('-')[0]
    for f in sorted(os.listdir(path)):
        fp = os.path.join(path, f)
        if typ == 'values':
            if f == 'public.xml':
                continue
            for el in ET.parse(fp).getroot():
                name = el.get('name')
                if el.tag == 'item' and el.get('type'):
                    defined.add((el.get('type'), name))
                elif el.tag == 'declare-styleable':
                    for a in el.iter('attr'):
                        if a.get('format') or len(a):
                            defined.add(('attr', a.get('name')))
                elif el.tag in VALUE_TAGS:
                    defined.add((VALUE_TAGS[el.tag], name))
        else:
            defined.add((typ, f.split('.')[0]))
            if f.endswith('.xml'):
                for m in re.finditer(r'@\+id/(\w+)', open(fp, encoding='utf-8').read()):
                    layout_ids.add(m.group(1))

lines = ['<?xml version="1.0" encoding="utf-8"?>',
         '<!-- Written by tools/public_xml.py from R.java: do not edit. -->', '<resources>']
for name in sorted(layout_ids - {n for t, n in defined if t == 'id'}):
    lines.append('    <item type="id" name="%s"/>' % name)
    defined.add(('id', name))
for typ, name in sorted(defined):
    if (typ, name) in ids:
        lines.append('    <public type="%s" name="%s" id="0x%08x"/>' % (typ, name, ids[(typ, name)]))
lines.append('</resources>')
out = os.path.join(res, 'values/public.xml')
text = '\n'.join(lines) + '\n'
if not os.path.exists(out) or open(out, encoding='utf-8').read() != text:
    open(out, 'w', encoding='utf-8').write(text)
