new File(basedir, 'bare').mkdirs()
