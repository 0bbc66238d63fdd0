#!/bin/sh
# Starts the Eclipse IDE with the plug-in installed, on the Eclipse that the README's test command
# resolved (tests/target/ide), and the NF stand-in server of stubs/ on 127.0.0.1, where
# NFInfo.host points. Eclipse arguments may follow.
cd "$(dirname "$0")"
PORT=${NF_PORT:-18080}
CONFIG=tests/target/ide/configuration
java stubs/NFServer.java "$PORT" nf-server &
SERVER=$!
java -Dnf.host=127.0.0.1:$PORT -jar "$(grep -o '[^:,]*org\.eclipse\.equinox\.launcher[^,]*\.jar' $CONFIG/config.ini)" \
	-configuration "$PWD/$CONFIG" -data "$PWD/workspace" -application org.eclipse.ui.ide.workbench -clean "$@"
kill $SERVER
